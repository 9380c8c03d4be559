/*
 * Shows a reading item. Its title comes from the arguments, its page loads in a WebView, and its
 * task text appears when the presenter's getTask answer arrives. Submit sends the item id through
 * presenter.submit, and the answer's message appears as a toast. Back first walks the WebView's
 * history; only when there is none does onBackPressed return false. The presenter and its handler
 * are created for each view and detached when the view goes.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.library.util.ToastUtil
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseFragment

/**
 * 阅读详情: the item's page under its title, its task and the submit button.
 */
class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {

    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var webView: WebView
    private lateinit var task: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_read_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance sets these arguments; a fragment created without them throws here.
        val args = arguments!!
        val itemId = args.getInt(ARG_ITEM_ID)
        view.findViewById<TextView>(R.id.title).text = args.getString(ARG_TITLE)
        task = view.findViewById(R.id.task)
        webView = view.findViewById(R.id.web_view)
        // Links open in this page, so that back can walk its history.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(args.getString(ARG_BASIC_URL))
        // The listener reads presenter only when tapped, which is after it is set a few lines
        // below.
        view.findViewById<View>(R.id.submit).setOnClickListener { presenter.submit(itemId) }

        // Created after the views are found, because the first answer writes to task.
        presenter = ReadDetailPresenter(netModel, YHandler())
        presenter.attach(this)
        presenter.getTask(itemId)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?) {
        // A failed request leaves the task text as it was and shows the error instead.
        if (item != null) task.text = item.content else showError(exception)
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?) {
        if (response != null) ToastUtil.showInfo(context!!, response.message) else showError(exception)
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves back to the caller's own handling once the WebView has no earlier
        // page.
        if (!webView.canGoBack())
            return false
        webView.goBack()
        return true
    }

    object FragmentFactory {
        @JvmStatic
        fun newInstance(route: RouteProto.Route?, basicUrl: String?, itemId: Int, title: String?) =
                ReadDetailFragment().apply {
                    // These three values are all onViewCreated reads. A missing item id would read
                    // back as 0.
                    arguments = Bundle().apply {
                        putString(ARG_BASIC_URL, basicUrl)
                        putInt(ARG_ITEM_ID, itemId)
                        putString(ARG_TITLE, title)
                    }
                }
    }

    companion object {
        private const val ARG_BASIC_URL = "arg_basic_url"
        private const val ARG_ITEM_ID = "arg_reading_item_id"
        private const val ARG_TITLE = "arg_reading_title"
    }
}
