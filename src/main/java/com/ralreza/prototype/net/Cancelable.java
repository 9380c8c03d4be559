package com.ralreza.prototype.net;

/**
 * Handle of a request under way; cancel stops it.
 */
public interface Cancelable {
    /**
     * The only method, so Kotlin builds the handle from a lambda.
     */
    void cancel();
}
