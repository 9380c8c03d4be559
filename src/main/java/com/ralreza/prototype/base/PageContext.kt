package com.ralreza.prototype.base

import android.content.Context

/**
 * The page a list belongs to; its context inflates the list's rows.
 */
class PageContext(val context: Context)
