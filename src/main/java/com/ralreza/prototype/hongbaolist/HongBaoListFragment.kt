/*
 * Shows one group's packets and keeps the list in step with scrolling. onViewCreated parses the
 * group from the arguments, attaches a presenter and asks for a fresh first page. The scroll
 * listener asks for the next page at the bottom and for a packet to put above the first row at the
 * top. The presenter answers through onGetList, which either replaces or appends, and through
 * onGetLeastHongBao, which inserts at the top. The loading flag keeps scroll events from asking
 * for another page while one is on its way.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralreza.library.base.YHandler
import com.ralreza.library.util.ToastUtil
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.adapter.TextListAdapter
import com.ralreza.prototype.ui.base.BaseFragment
import java.io.Serializable

/**
 * 红包列表 of one group: scrolled to its end it loads the next page, scrolled to its top the newest
 * packet; a tap grabs the packet.
 */
class HongBaoListFragment : BaseFragment(), HongBaoListContact.View {

    /**
     * Each row shows the packet id as "#id", and a tap passes that id to presenter.qiang.
     */
    private val adapter = TextListAdapter<HongBaoProto.HongBao>({ "#${it.id}" }, { presenter.qiang(it.id) })

    private lateinit var presenter: HongBaoListContact.Presenter
    private lateinit var group: HongBaoProto.HongBaoGroup

    /**
     * A page is under way; scrolling asks for no other until it comes.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            adapter.newRecyclerView(inflater.context).also {
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // dy > 0 is a downward scroll, and canScrollVertically(1) being false
                        // means the end is reached. Scroll events keep coming while the list sits
                        // at the end, so without the loading check each one would send another
                        // page request.
                        if (dy > 0 && !loading && !recyclerView.canScrollVertically(1)) {
                            loading = true
                            presenter.getList(group.groupId, false)
                        } else if (dy < 0 && adapter.items.isNotEmpty() && !recyclerView.canScrollVertically(-1)) {
                            presenter.getLeast(group.groupId, adapter.items[0].id)
                        }
                    }
                })
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ARG_GROUP must hold the group's serialized bytes; missing arguments make this line
        // throw.
        group = HongBaoProto.HongBaoGroup.parseFrom(arguments!!.getByteArray(ARG_GROUP))
        presenter = HongBaoListPresenter(netModel, YHandler())
        presenter.attach(this)
        // Set before the first request so that scrolling during it does not also ask for a page.
        loading = true
        presenter.getList(group.groupId, true)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        // Cleared on success and on failure, so a failed page can be asked for again by scrolling.
        loading = false
        if (hongBaoList == null)
            return showError(exception)
        // A refresh replaces all rows. A next page is added after the current last row and then
        // the whole list is redrawn.
        if (!append)
            return adapter.setItems(hongBaoList)
        adapter.items.addAll(hongBaoList)
        adapter.notifyDataSetChanged()
    }

    override fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        // A null packet with a null exception is the empty answer, and nothing on screen changes.
        if (hongbao != null) {
            // Inserted at position 0 and then scrolled to, so the new row is visible even if the
            // list was moved meanwhile.
            adapter.items.add(0, hongbao)
            adapter.notifyItemInserted(0)
            (view as RecyclerView).scrollToPosition(0)
        } else if (exception != null) {
            showError(exception)
        }
    }

    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) {
        if (response != null) ToastUtil.showInfo(context!!, getString(R.string.hongbao_won, response.amount)) else showError(exception)
    }

    companion object {
        private const val ARG_GROUP = "arg_hongbao_group"

        @JvmStatic
        fun newInstance(route: RouteProto.Route?, group: Serializable?) = HongBaoListFragment().apply {
            // group must be the serialized group bytes, which onViewCreated parses; any other type
            // fails this cast.
            arguments = Bundle().apply { putByteArray(ARG_GROUP, group as ByteArray?) }
        }
    }
}
