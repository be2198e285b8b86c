/*
 * Holds a response's id, URI, header lists and body. A null URI throws NullPointerException, and
 * headers must be non-null because the HashMap copy constructor throws on null.
 */
package com.branovex.android.network;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResponseData {

    public final int id;
    public final Map<String, List<String>> headers;
    public byte[] body;
    public final Uri uri;

    public ResponseData(int id, Uri uri, Map<String, List<String>> headers, byte[] body) {
        this.id = id;
        this.body = body;
        if (uri == null) {
            throw new NullPointerException("Null Uri not permitted");
        }
        this.headers = new HashMap<>(headers);
        this.uri = uri;
    }
}
