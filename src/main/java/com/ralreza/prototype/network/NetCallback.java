package com.ralreza.prototype.network;

/**
 * The presenters' callback: onSuccess with the answer's envelope, onFailure for a failed call or
 * for an IOException thrown by onSuccess.
 */
public interface NetCallback {
    /**
     * cacheKey receives what net calls the signature: the request's key, always null for calls
     * through network.NetModel.
     */
    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}
