package com.branovex.utils;

import android.net.Uri;

import java.util.List;

/**
 * URI helpers.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The URI without its last path segment, query and fragment: "http://h/a/b.mpd" gives "http://h/a". */
    public static Uri trimPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.build();
    }
}
