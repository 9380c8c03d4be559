/*
 * Three ad row holders that bind exactly as ArticleViewHolder does; they differ only in class.
 */
package com.ralreza.prototype.ui.adapter.baidu

import android.view.View
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder

class BaiduAdImageViewHolder(view: View) : ArticleViewHolder(view)

class BaiduAdImagesViewHolder(view: View) : ArticleViewHolder(view)

class BaiduVideoAdViewHolder(view: View) : ArticleViewHolder(view)
