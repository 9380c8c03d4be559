/*
 * Shows a message as a toast on the given context: showInfo for a short time, showError for a long
 * one.
 */
package com.ralreza.library.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun showInfo(context: Context, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showError(context: Context, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
