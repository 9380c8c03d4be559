/*
 * Shows the group list as plain text rows and passes taps on to a presenter. onViewCreated creates
 * and attaches the presenter and asks for the groups at once, and onDestroyView detaches it.
 * Answers come back through onGroupList and onQueryRight. When a rights answer carries a response,
 * only its message is shown. Otherwise the list screen starts with the route that FragmentFactory
 * stored as bytes in the arguments.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralreza.library.base.YHandler
import com.ralreza.library.util.ToastUtil
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.ui.adapter.TextListAdapter
import com.ralreza.prototype.ui.base.BaseFragment

/**
 * 红包群列表: a tap asks for the right to the group first.
 */
class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    /**
     * Each row fills the hongbao_group_row string with the name and remainSeconds. The click
     * lambda reads presenter only on a tap, so it runs after onViewCreated has set it.
     */
    private val adapter = TextListAdapter<HongBaoGroup>(
            { getString(R.string.hongbao_group_row, it.name, it.remainSeconds) }, { presenter.queryRight(it) })

    private lateinit var presenter: HongBaoGroupContact.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            adapter.newRecyclerView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = HongBaoGroupPresenter(netModel, YHandler())
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, e: Exception?) {
        if (groups != null) adapter.setItems(groups) else showError(e)
    }

    override fun onQueryRight(group: HongBaoGroup?, e: Exception?) {
        when {
            group == null -> showError(e)
            group.hasResponse() -> ToastUtil.showInfo(context!!, group.response.message)
            else -> HongBaoListActivity.start(context!!, arguments?.getByteArray(ARG_ROUTE)?.let { RouteProto.Route.parseFrom(it) }, group)
        }
    }

    companion object {
        const val ARG_ROUTE = "arg_base_route"
    }
}

object FragmentFactory {
    @JvmStatic
    fun create(route: RouteProto.Route?): HongBaoGroupContact.View = HongBaoGroupFragment().apply {
        // A null route stores null bytes, and onQueryRight reads those back as a null route.
        arguments = Bundle().apply { putByteArray(HongBaoGroupFragment.ARG_ROUTE, route?.toByteArray()) }
    }
}
