package com.ralreza.prototype.ui.adapter.holder

import android.view.View

/**
 * A row with nothing to bind.
 */
class SimpleViewHolder(view: View) : ArticleViewHolder(view)
