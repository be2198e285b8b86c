package com.branovex.utils;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Maps remote URIs to relative local paths, and deletes local folders.
 */
public final class UriEncoder {

    private UriEncoder() {
    }

    /**
     * A relative path for the URI: its host and path segments, each encoded for a file name, and
     * the query (when there is one) encoded into the last segment. "http://h/a/b.m4s?x=1" gives
     * "h/a/b.m4s%3Fx%3D1".
     */
    public static String encode(Uri uri) {
        StringBuilder path = new StringBuilder();
        if (uri.getHost() != null) {
            path.append(encodeSegment(uri.getHost()));
        }
        for (String segment : uri.getPathSegments()) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(encodeSegment(segment));
        }
        if (uri.getEncodedQuery() != null) {
            path.append(encodeSegment("?" + uri.getEncodedQuery()));
        }
        return path.toString();
    }

    private static String encodeSegment(String segment) {
        try {
            String encoded = URLEncoder.encode(segment, StandardCharsets.UTF_8.name());
            return encoded.equals(".") || encoded.equals("..") ? encoded.replace(".", "%2E") : encoded;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursively(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }
}
