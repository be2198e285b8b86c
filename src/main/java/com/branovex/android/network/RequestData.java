/*
 * Request description that interceptors pass along: the id and header map reference are fixed,
 * while URI and body can be replaced.
 */
package com.branovex.android.network;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class RequestData {

    public final int id;
    public final Map<String, String> headers;
    public Uri uri;
    public byte[] body;

    public RequestData(int id, Uri uri, Map<String, String> headers, byte[] body) {
        this.id = id;
        this.body = body;
        if (uri == null) {
            throw new NullPointerException("Null Uri not permitted");
        }

        // Null headers become an empty map, and a private copy is always kept so the caller's map
        // is never changed.
        final Map<String, String> actualHeaders = headers == null ? new HashMap<String, String>() : headers;
        this.headers = new HashMap<>(actualHeaders);
        this.uri = uri;
    }

    public RequestData(int id, Uri uri, Map<String, String> headers) {
        this(id, uri, headers, null);
    }
}
