/*
 * Three ad row holders that bind exactly as ArticleViewHolder does; they differ only in class.
 */
package com.ralreza.prototype.ui.adapter.ad

import android.view.View
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder

class AdImageViewHolder(view: View) : ArticleViewHolder(view)

class AdImagesViewHolder(view: View) : ArticleViewHolder(view)

class VideoAdViewHolder(view: View) : ArticleViewHolder(view)
