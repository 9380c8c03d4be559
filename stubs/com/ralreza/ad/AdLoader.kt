/*
 * Stand-in for the Tencent ad SDK, which can't be had here: instead of fetching an ad for the
 * app id, it shows the row's own picture through ImageLoader.
 */
package com.ralreza.ad

import android.content.Context
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder

class AdLoader(context: Context, appId: String) {

    private val imageLoader = ImageLoader(context)

    fun load(holder: ArticleViewHolder, picUrl: String) = imageLoader.load(holder, picUrl)

    fun release() = imageLoader.release()
}
