/*
 * Two ad row holders that bind exactly as ArticleViewHolder does; they differ only in class.
 */
package com.ralreza.prototype.ui.adapter.tencent

import android.view.View
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder

class TencentAdImageViewHolder(view: View) : ArticleViewHolder(view)

class TencentAdBigImageViewHolder(view: View) : ArticleViewHolder(view)
