package com.branovex.android.download;

/**
 * Packs a renderer index and a track index into one int, with 0xf000 as the marker that the value
 * is packed.
 */
public final class TrackIds {

    private static final int PACKED_MASK = 0xf000;

    /**
     * Extracts the track index from a packed trackId
     *
     * @param trackId the packed trackId
     * @return the track index or -1 if the {@code trackId} has not be packed
     */
    public static int getTrackIndex(int trackId) {
        if (!isPacked(trackId)) {
            return -1;
        }
        trackId = trackId & (~PACKED_MASK);
        int trackMask = 0xffff;
        return trackId & trackMask;
    }

    /**
     * Extracts the group/renderer index from a packed trackId
     *
     * @param trackId the packed trackId
     * @return the renderer index or -1 if the {@code trackId} has not be packed
     */
    public static int getGroupIndex(int trackId) {
        if (!isPacked(trackId)) {
            return -1;
        }
        trackId = trackId & (~PACKED_MASK);
        int rendererMask = 0xffff0000;
        // The shift keeps the sign, so renderer indexes of 0x8000 and above come back negative.
        // For example, 0x2f003 gives 2.
        return (trackId & rendererMask) >> 16;
    }

    /**
     * Pack the trackId, note: packed track index/id are only unique within a renderer.
     *
     * @param index         track index (per renderer)
     * @param rendererIndex renderer index
     */
    public static int packTrackId(int index, int rendererIndex) {
        // + binds tighter than |. Example: packTrackId(3, 2) = 0xf000 | (0x20000 + 3) = 0x2f003.
        // index must stay below 0x1000, or its high bits merge with the marker and are lost on
        // unpacking.
        return PACKED_MASK | ((rendererIndex & 0xffff) << 16) + (index & 0xffff);
    }

    private static boolean isPacked(int trackId) {
        // Any plain id with bits 12 to 15 all set, such as 61440, is also read as packed.
        return (trackId & PACKED_MASK) == PACKED_MASK;
    }
}
