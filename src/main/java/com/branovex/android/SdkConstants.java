/*
 * Holds shared constant objects and helpers that turn numeric track type, switch reason and
 * restriction flag codes into readable log text, plus a check that a content type code lies in the
 * accepted set. The Point constants are single shared instances of a mutable class, so code
 * reading them must not change their coordinates.
 */
package com.branovex.android;

import android.graphics.Point;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.BufferConfiguration;
import com.branovex.android.player.LiveConfiguration;
import com.branovex.android.player.TrickplayConfiguration;

import java.util.UUID;

/**
 * Constants for the SDK
 */
public final class SdkConstants {

    public static final Point ZERO_POINT = new Point();

    public static final Point MAX_POINT = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

    /*
     * constants
     */
    public static final UUID drmSystemUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
    public static final UUID drmSystemUuidAlt = new UUID(-7348484286925749626L, -6083546864340672619L);

    /**
     * Unlike its neighbours this field is not final, so the whole object can be replaced.
     */
    public static BufferConfiguration bufferConfiguration = new BufferConfiguration();

    public static final LiveConfiguration liveConfiguration = new LiveConfiguration();

    public static final NetworkConfiguration networkConfiguration = new NetworkConfiguration();

    public static final TrickplayConfiguration trickplayConfiguration = new TrickplayConfiguration();

    /**
     * Codes 0 to 4 have names; any other code is shown with its number, so 7 gives "Custom[7]".
     */
    public static String describeTrackType(int type) {
        switch (type) {
            case 0:
                return "Video";
            case 1:
                return "Audio";
            case 2:
                return "Text";
            case 4:
                return "Thumbnail";
            case 3:
                return "Other";
            default:
                return "Custom[" + type + "]";
        }
    }

    /**
     * Codes 3 and 4 both read "Adaptive"; unknown codes such as 9 give "Custom[9]".
     */
    public static String describeSwitchReason(int reason) {
        switch (reason) {
            case 0:
                return "Unspecified";
            case 1:
                return "Initial";
            case 2:
                return "Manual";
            case 3:
            case 4:
                return "Adaptive";
            default:
                return "Custom[" + reason + "]";
        }
    }

    /**
     * Tests bits 2, 8, 4 and 16 in that order and appends one tag per set bit after the raw value.
     * Flags 10 (2 plus 8) give "Reason [10] [Blacklisted] [Exceed max pixels]", and 0 gives just
     * "Reason [0]"; other bits show only in the number.
     */
    public static String describeRestrictionFlags(int restrictionFlags) {
        String restrictedReason = "Reason [" + restrictionFlags + "]";
        if ((restrictionFlags & 2) == 2) {
            restrictedReason += " [Blacklisted]";
        }
        if ((restrictionFlags & 8) == 8) {
            restrictedReason += " [Exceed max pixels]";
        }
        if ((restrictionFlags & 4) == 4) {
            restrictedReason += " [HD not permitted]";
        }
        if ((restrictionFlags & 16) == 16) {
            restrictedReason += " [No codec]";
        }
        return restrictedReason;
    }

    /**
     * Accepts exactly -1, 0, 1, 2 and 3; any other code, such as 4, throws
     * IllegalArgumentException.
     */
    public static void validateContentType(int resourceType) {
        if (resourceType != -1 &&
                resourceType != 0 &&
                resourceType != 2 &&
                resourceType != 3 &&
                resourceType != 1) {
            throw new IllegalArgumentException("Unknown content type: '" + resourceType + "'. Please use one of SdkConsts.CONTENT_TYPE_UNKNOWN, SdkConsts.CONTENT_TYPE_DASH, SdkConsts.CONTENT_TYPE_HLS, SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING, or SdkConsts.CONTENT_TYPE_MP4");
        }
    }

    private SdkConstants() {
    }
}
