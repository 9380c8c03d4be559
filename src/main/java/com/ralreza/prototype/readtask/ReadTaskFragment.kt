/*
 * Lists reading items by title. The presenter is created in onViewCreated, asked for the items at
 * once, and detached with the view. A tap opens a tips dialog, and only its btn2 starts the detail
 * screen, with the item's serialized bytes as the route's payload.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralreza.library.base.YHandler
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.adapter.TextListAdapter
import com.ralreza.prototype.ui.base.BaseFragment

/**
 * 阅读任务列表
 */
class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {

    /**
     * ::showTips is bound to this fragment, so a tap runs showTips with the tapped row's item.
     */
    private val adapter = TextListAdapter<ReadTaskProto.ReadingItem>({ it.title }, ::showTips)

    private lateinit var presenter: ReadTaskContact.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            adapter.newRecyclerView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ReadTaskPresenter(netModel, YHandler())
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        if (items != null) adapter.setItems(items) else showError(exception)
    }

    /**
     * The dialog reports the clicked view; a button other than btn2 starts nothing.
     */
    private fun showTips(item: ReadTaskProto.ReadingItem) {
        ReadTaskTipsDialog.show(childFragmentManager) {
            if (it.id == R.id.btn2)
                // The whole ReadingItem goes into the route as bytes, so the detail screen gets it
                // without another request.
                ReadDetailActivity.start(context, RouteProto.Route.newBuilder().setPayload(item.toByteString()).build())
        }
    }

    companion object {
        /**
         * Each call returns a new fragment without arguments; route is not stored.
         */
        @JvmStatic
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment()
    }
}
