package com.branovex.android.player;

import com.google.android.exoplayer2.Format;

/**
 * Sorts formats into support classes for track selection: the class of a format, the share of
 * the bandwidth a class may use, and how classes combine over a track group.
 */
public abstract class BaseRendererCapabilities {

    /** The support class of the format, 0 when it is not supported. */
    public abstract int getTrackSupport(Format format);

    /** The share of the bandwidth estimate the class may use, from 0 to 1. */
    public abstract float getBandwidthFraction(int capabilities);

    /** The classes of two formats together. */
    public abstract int combineSupport(int support1, int support2);

    /** Whether the combined classes include the class. */
    public abstract boolean hasSupportFlag(int combinedSupport, int supportFlagToCheck);
}
