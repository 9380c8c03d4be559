package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import com.ralreza.library.util.ToastUtil
import com.ralreza.prototype.App
import com.ralreza.prototype.network.NetModel

open class BaseFragment : Fragment() {

    /**
     * Read from the application on every access, so a NetModel replaced there is picked up; needs
     * an attached activity.
     */
    protected val netModel: NetModel
        get() = (activity!!.application as App).netModel

    /**
     * Back goes to the fragment first; true means it was used here.
     */
    open fun onBackPressed(): Boolean = false

    protected fun showError(e: Exception?) {
        ToastUtil.showError(context!!, e?.message)
    }
}
