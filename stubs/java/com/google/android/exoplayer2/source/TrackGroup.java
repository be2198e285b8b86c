package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/**
 * Stand-in for ExoPlayer 2's TrackGroup (a group of like tracks). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class TrackGroup {

    public final int id;
    public final int length;
    public final int[] trickModeIds;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this(0, new int[0], formats);
    }

    public TrackGroup(int id, int[] trickModeIds, Format... formats) {
        this.id = id;
        this.trickModeIds = trickModeIds == null ? new int[0] : trickModeIds;
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    /** The index of the format in the group, or C.INDEX_UNSET. */
    public int indexOf(Format format) {
        for (int i = 0; i < formats.length; i++) {
            if (format == formats[i]) {
                return i;
            }
        }
        return com.google.android.exoplayer2.C.INDEX_UNSET;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackGroup && id == ((TrackGroup) obj).id
                && java.util.Arrays.equals(formats, ((TrackGroup) obj).formats);
    }

    @Override
    public int hashCode() {
        return id * 31 + java.util.Arrays.hashCode(formats);
    }
}
