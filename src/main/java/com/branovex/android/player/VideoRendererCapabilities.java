/*
 * Grades video formats into three quality classes by resolution and maps each class to a share of
 * bandwidth. The class values are distinct bits, so combineSupport can OR them together and
 * hasSupportFlag can test for any one of them.
 */
package com.branovex.android.player;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Build Capabilities for Video.
 */
public final class VideoRendererCapabilities extends BaseRendererCapabilities {

    private final static Pair<Integer, Float> lowQualityPair = new Pair<>(1, .2f);
    private final static Pair<Integer, Float> mediumQualityPair = new Pair<>(2, .5f);
    private final static Pair<Integer, Float> highQualityPair = new Pair<>(4, 1f);

    /**
     * Returns the quality class for a given format, or 0 for formats that are not video.
     */
    @Override
    public int getTrackSupport(Format format) {
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType != C.TRACK_TYPE_VIDEO) {
            return 0;
        } else if (format.width <=1920 && format.height <=1080){
            if (format.width <1280 && format.height <720) {
                return lowQualityPair.first;
            }
            return mediumQualityPair.first;
        } else {
            return highQualityPair.first;
        }
    }

    @Override
    public float getBandwidthFraction(int capabilities) {
        if (capabilities == lowQualityPair.first) {
            return lowQualityPair.second;
        } else if (capabilities == mediumQualityPair.first) {
            return mediumQualityPair.second;
        } else if (capabilities == highQualityPair.first) {
            return highQualityPair.second;
        } else {
            // Any other value, including 0 for non-video formats or a combined value such as 3,
            // gets the full fraction.
            return 1f;
        }
    }

    @Override
    public int combineSupport(int support1, int support2) {
        return support1 | support2;
    }

    @Override
    public boolean hasSupportFlag(int combinedSupport, int supportFlagToCheck) {
        return (combinedSupport & supportFlagToCheck) != 0;
    }
}
