package com.ralreza.prototype.ui.adapter.holder

import android.view.View
import com.ralreza.prototype.data.proto.ArticleProto.Article

/**
 * The city header: its title shows the city, the header's text.
 */
class CityHeaderViewHolder(view: View) : ArticleViewHolder(view) {
    /**
     * Does not call super: the row's tag is not set, and the title shows text instead of the
     * article's title.
     */
    override fun bind(article: Article) {
        title?.text = article.text
    }
}
