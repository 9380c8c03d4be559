/*
 * Presenter contract that binds a view and receives handler callback messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {
    fun attach(view: T)

    fun detach()
}
