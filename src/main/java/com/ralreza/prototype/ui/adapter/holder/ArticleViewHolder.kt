package com.ralreza.prototype.ui.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralreza.news.haitukx.R
import com.ralreza.prototype.data.proto.ArticleProto.Article

/**
 * A row of the article list; rows without a title or a picture have null views for them.
 */
open class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val title: TextView? = view.findViewById(R.id.title)

    /**
     * Where the loaders put the row's picture.
     */
    val image: ImageView? = view.findViewById(R.id.image)

    /**
     * Shows the article; the row's tag holds it for the click listeners.
     */
    open fun bind(article: Article) {
        // Set on every bind, so a recycled row never keeps an older article.
        itemView.tag = article
        title?.text = article.title
    }

    fun setBigImage(bigImage: Boolean) {
        // Heights are in dp, 180 or 72, scaled by density. Example: density 2.0 gives 360 or 144
        // px. A row without a picture is left as it is.
        image?.layoutParams?.height = ((if (bigImage) 180 else 72) * itemView.resources.displayMetrics.density).toInt()
    }
}
