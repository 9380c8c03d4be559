package com.ralreza.prototype.net;

import java.io.IOException;

/**
 * Called on a network thread: onResponse with the answer's envelope (code, message, data), onFailure
 * when the call, its HTTP status or its body fails, or when onResponse throws an IOException.
 */
public interface NetCallback {
    /**
     * signature is the key given to request, or null.
     */
    void onResponse(int code, String msg, byte[] data, String signature) throws IOException;

    /**
     * Can follow an onResponse that threw an IOException, so both run for that request.
     */
    void onFailure(Exception e);
}
