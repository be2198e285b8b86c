package com.branovex.android.download;

import android.net.Uri;

/**
 * Defines data for a sideloaded track.
 */
public final class SideloadedTrack2 {
    /**
     * The Uri of this track.
     */
    public Uri uri;

    /**
     * The name of this track.
     */
    public String name;

    /**
     * The format of this track.
     */
    public int format;

    /**
     * Public mutable field like the others; this class neither sets nor checks it.
     */
    public long length;
}
