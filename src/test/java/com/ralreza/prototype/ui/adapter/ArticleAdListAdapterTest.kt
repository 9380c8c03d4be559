/*
 * Robolectric tests of ArticleAdListAdapter's row types and position bookkeeping. The first test
 * lays out articles of each item type and image mode under a city header. It checks which holder
 * class each row gets, that titles bind, that the one picture URL is fetched and drawn, and that
 * header and refresh-row clicks reach the listener. The second test records adapter notifications
 * to check that a header takes position 0 and shifts data rows by one, that items count only after
 * the first load, and that video display mode gives ads video holders.
 */
package com.ralreza.prototype.ui.adapter

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.base.PageContext
import com.ralreza.prototype.data.proto.ArticleProto.Article
import com.ralreza.prototype.data.proto.ArticleProto.Article.ImageMode
import com.ralreza.prototype.data.proto.ArticleProto.Article.ItemType
import com.ralreza.prototype.data.proto.ArticleProto.Channel
import com.ralreza.prototype.ui.adapter.ad.AdImageViewHolder
import com.ralreza.prototype.ui.adapter.ad.AdImagesViewHolder
import com.ralreza.prototype.ui.adapter.ad.VideoAdViewHolder
import com.ralreza.prototype.ui.adapter.baidu.BaiduAdImageViewHolder
import com.ralreza.prototype.ui.adapter.baidu.BaiduAdImagesViewHolder
import com.ralreza.prototype.ui.adapter.baidu.BaiduVideoAdViewHolder
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder
import com.ralreza.prototype.ui.adapter.holder.CityHeaderViewHolder
import com.ralreza.prototype.ui.adapter.holder.SimpleViewHolder
import com.ralreza.prototype.ui.adapter.tencent.TencentAdBigImageViewHolder
import com.ralreza.prototype.ui.adapter.tencent.TencentAdImageViewHolder
import com.ralreza.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ArticleAdListAdapterTest {

    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val clicked = mutableListOf<Int>()
    /**
     * The listener records the ids of clicked views, so the test can check which controls were
     * tapped and in what order.
     */
    private val adapter = ArticleAdListAdapter(PageContext(activity), Channel.DisplayMode.standard,
            View.OnClickListener { clicked.add(it.id) }, null)

    @After
    fun tearDown() = server.shutdown()

    /**
     * Articles default to no image and an empty picture URL, with the title t followed by the id.
     */
    private fun article(id: Int, type: ItemType, mode: ImageMode = ImageMode.noImage, picUrl: String = "") =
            Article.newBuilder().setId(id).setTitle("t$id").setType(type).setImageMode(mode).setPicUrl(picUrl).build()

    @Test
    fun laysOutEachRowTypeWithHeaderPicturesAndLastLoadRow() {
        // A real 2×2 PNG, so the image load can decode it into a BitmapDrawable.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }
        // A list 20000 px tall lays out every row at once, so all children exist without
        // scrolling.
        activity.setContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20000))
        adapter.setItems(listOf(article(1, ItemType.article),
                article(2, ItemType.ad, ImageMode.rightImage), article(3, ItemType.ad, ImageMode.bigImage),
                article(4, ItemType.ad, ImageMode.mutilImage), article(5, ItemType.baiduAd, ImageMode.rightImage),
                article(6, ItemType.baiduAd, ImageMode.bigImage, server.url("/pic.png").toString()),
                article(7, ItemType.baiduAd, ImageMode.mutilImage), article(8, ItemType.tencentAd, ImageMode.rightImage),
                article(9, ItemType.tencentAd, ImageMode.bigImage)))
        adapter.showCityHeader("X")
        // Ten rows: the city header at 0 and the nine articles at 1..9.
        waitUntil { list.childCount == 10 }
        val holders = (0 until 10).map { list.findViewHolderForAdapterPosition(it) as ArticleViewHolder }
        // By this list, rightImage and bigImage ads of type ad or baiduAd share the single-image
        // holder, mutilImage gets the multi-image holders, and tencentAd bigImage has its own
        // holder.
        assertEquals(listOf(CityHeaderViewHolder::class, ArticleViewHolder::class, AdImageViewHolder::class,
                AdImageViewHolder::class, AdImagesViewHolder::class, BaiduAdImageViewHolder::class,
                BaiduAdImageViewHolder::class, BaiduAdImagesViewHolder::class, TencentAdImageViewHolder::class,
                TencentAdBigImageViewHolder::class), holders.map { it::class })
        assertEquals("X", holders[0].title!!.text)
        assertEquals("t1", holders[1].title!!.text)
        // Article 6 alone has a picture URL, so the server's only request is for it, and the
        // holder at position 6 draws the image.
        assertEquals("/pic.png", server.takeRequest().path)
        waitUntil { holders[6].image!!.drawable is BitmapDrawable }

        holders[0].itemView.findViewById<View>(R.id.change_city).performClick()
        adapter.prependItems(listOf(article(10, ItemType.article)), false)
        // Twelve rows after prepending one article: the header, t10 at 1, a row carrying
        // do_refresh at 2, then the nine earlier articles.
        waitUntil { list.childCount == 12 }
        assertEquals("t10", (list.findViewHolderForAdapterPosition(1) as ArticleViewHolder).title!!.text)
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.do_refresh).performClick()
        // The header's change_city tap came first, then the refresh row's do_refresh tap.
        assertEquals(listOf(R.id.change_city, R.id.do_refresh), clicked)
    }

    @Test
    fun headerShiftsDataPositionsAndVideoModeTakesVideoRows() {
        val events = mutableListOf<String>()
        // Records each range notification with its start position, so header offsets can be
        // checked.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events.add("insert $positionStart") }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { events.add("change $positionStart") }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events.add("remove $positionStart") }
        })
        // Inserts the header at 0, the first recorded event.
        adapter.showLoginHeader()
        // before the first load only the header counts
        adapter.updateItems(listOf(article(1, ItemType.article)), true)
        assertEquals(1, adapter.itemCount)
        // setItems shows the header + 2 = 3 rows and fires none of the recorded range events.
        adapter.setItems(listOf(article(1, ItemType.article), article(2, ItemType.article)))
        assertEquals(3, adapter.itemCount)
        // Appends article 3 at position 3, after the header and two items.
        adapter.updateItems(listOf(article(3, ItemType.article)), false)
        // Article 2 is data index 1, shown at 2 below the header.
        adapter.refreshItem(article(2, ItemType.article))
        adapter.hideLoginHeader()
        // with no header shown there is no row to remove
        adapter.hideCityHeader()
        // With no header, the same article sits at 1. Three articles remain.
        adapter.refreshItem(article(2, ItemType.article))
        assertEquals(listOf("insert 0", "insert 3", "change 2", "remove 0", "change 1"), events)
        assertEquals(3, adapter.itemCount)

        val video = ArticleAdListAdapter(PageContext(activity), Channel.DisplayMode.video, null, null)
        video.setItems(listOf(article(1, ItemType.ad, ImageMode.bigImage), article(2, ItemType.baiduAd, ImageMode.bigImage)))
        val parent = FrameLayout(activity)
        // In video mode, bigImage rows of type ad and baiduAd get the video holders.
        assertTrue(video.onCreateViewHolder(parent, video.getItemViewType(0)) is VideoAdViewHolder)
        assertTrue(video.onCreateViewHolder(parent, video.getItemViewType(1)) is BaiduVideoAdViewHolder)
    }
}
