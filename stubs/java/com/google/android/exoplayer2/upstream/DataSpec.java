package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DataSpec (what a data source reads). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DataSpec {

    public static final int FLAG_ALLOW_GZIP = 1;

    public final android.net.Uri uri;
    public final byte[] postBody;
    public final long absoluteStreamPosition;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(android.net.Uri uri) {
        this(uri, 0);
    }

    public DataSpec(android.net.Uri uri, int flags) {
        this(uri, null, 0, 0, com.google.android.exoplayer2.C.LENGTH_UNSET, null, flags);
    }

    public DataSpec(android.net.Uri uri, long absoluteStreamPosition, long length, String key) {
        this(uri, null, absoluteStreamPosition, absoluteStreamPosition, length, key, 0);
    }

    public DataSpec(android.net.Uri uri, byte[] postBody, long absoluteStreamPosition, long position, long length,
                    String key, int flags) {
        // ExoPlayer's DataSpec rejects negative positions and any length that is neither positive
        // nor C.LENGTH_UNSET; this stub stores any values.
        this.uri = uri;
        this.postBody = postBody;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + absoluteStreamPosition + ", " + position + ", " + length + ", " + key
                + ", " + flags + "]";
    }
}
