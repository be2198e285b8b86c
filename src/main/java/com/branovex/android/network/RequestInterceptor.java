package com.branovex.android.network;

/**
 * Changes a request before the SDK sends it (manifest, segment, provisioning or licence).
 */
public interface RequestInterceptor {

    /**
     * Returns the request to send: the given one, changed, or a new one.
     */
    RequestData onRequest(RequestData request);
}
