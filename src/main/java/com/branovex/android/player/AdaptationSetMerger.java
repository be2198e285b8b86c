package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Decides which video adaptation sets of a DASH period are merged into one: each format gets a
 * key, one bit per codec family (H.264, H.265, other), a set's key is the union of its formats'
 * keys, and sets whose keys share no bit are kept separate.
 */
public final class AdaptationSetMerger {

    static final int KEY_AVC = 1;
    static final int KEY_HEVC = 2;
    static final int KEY_OTHER = 4;

    public int getFormatKey(Format format) {
        String mimeType = MimeTypes.getVideoMediaMimeType(format.codecs);
        if (mimeType == null) {
            mimeType = format.sampleMimeType;
        }
        if (MimeTypes.VIDEO_H264.equals(mimeType)) {
            return KEY_AVC;
        } else if (MimeTypes.VIDEO_H265.equals(mimeType)) {
            return KEY_HEVC;
        }
        return KEY_OTHER;
    }

    public int combineKeys(int key1, int key2) {
        return key1 | key2;
    }

    public boolean isSeparate(int key1, int key2) {
        return (key1 & key2) == 0;
    }
}
