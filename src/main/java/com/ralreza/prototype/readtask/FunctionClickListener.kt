/*
 * Adapts a Kotlin lambda to View.OnClickListener, forwarding each click's view.
 */
package com.ralreza.prototype.readtask

import android.view.View

private class FunctionClickListener(
    private val action: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        action(view)
    }
}
