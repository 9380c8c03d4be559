/*
 * Tips dialog built from dialog_read_task_tips with two buttons; a tap on either passes the tapped
 * view to the caller's lambda, then dismisses the dialog. show() is the entry point that sets the
 * lambda before displaying.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.ui.base.BaseDialog

/**
 * 阅读任务提示
 */
class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    /**
     * Held only in memory, so an instance not made through show() has it null and its buttons only
     * dismiss.
     */
    private var listener : ((v:View)-> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The caller gets the tapped view and can tell btn1 from btn2 by its id.
        listener?.invoke(v)
        dismiss()
    }

    override fun getLayoutId(): Int = R.layout.dialog_read_task_tips

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener : ((v:View)-> Unit)) {
            ReadTaskTipsDialog().let {
                it.listener = listener
                // The tag lets the fragment manager look this dialog up again.
                it.show(fragmentManager, "ReadTaskTipsDialog")
            }
        }
    }

}
