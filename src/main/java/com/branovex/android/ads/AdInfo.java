/*
 * Holds one advert's index, timing, URL, type and pixel size as mutable public fields, with
 * equality and hashing over all seven fields.
 */
package com.branovex.android.ads;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

public final class AdInfo {
    public int index;
    /**
     * startTime and duration stay C.TIME_UNSET until a caller assigns them, so two freshly created
     * instances compare equal.
     */
    public long startTime = C.TIME_UNSET;
    public long duration = C.TIME_UNSET;
    public String adUrl;
    public String adType;
    public int width;
    public int height;

    @Override
    public final int hashCode() {
        int h = Integer.valueOf(index).hashCode();
        // The long timing values are hashed through Double; equal longs give equal doubles, so the
        // hash stays consistent with equals, which compares them as longs.
        h = (h * 31) + Double.valueOf(startTime).hashCode();
        h = (h * 31) + Double.valueOf(duration).hashCode();
        h = (h * 31) + (adUrl != null ? adUrl.hashCode() : 0);
        h = (h * 31) + (adType != null ? adType.hashCode() : 0);
        h = (h * 31) + Integer.valueOf(width).hashCode();
        h = (h * 31) + Integer.valueOf(height).hashCode();
        return h;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdInfo that = (AdInfo) o;
        if (!(index == that.index
                && startTime == that.startTime
                && duration == that.duration
                && Util.areEqual(adUrl, that.adUrl)
                && Util.areEqual(adType, that.adType)
                && width == that.width
                && height == that.height)) {
            return false;
        }
        return true;
    }
}
