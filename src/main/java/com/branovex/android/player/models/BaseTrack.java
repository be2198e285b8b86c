package com.branovex.android.player.models;

import com.branovex.android.player.ConfigTuple;

import java.util.List;
import java.util.Locale;

/**
 * Base class realizing a track within a track group.
 */
public class BaseTrack {

    /**
     * Not part of equals or hashCode.
     */
    public List<ConfigTuple> renditions;

    /** Track group index */
    public int groupIndex = -1;

    /** Track index*/
    public int trackIndex = -1;

    /** Renderer index. */
    public int rendererIndex = -1;

    /**
     * Not part of equals or hashCode.
     */
    public int[] trackIndexes;

    /** Locale used to display the language name; the default locale if null. */
    public static Locale displayLocale;

    /**
     * Combines only the three indexes. An index still at -1 means it was never set.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + Integer.valueOf(groupIndex).hashCode();
        result = 31 * result + Integer.valueOf(trackIndex).hashCode();
        result = 31 * result + Integer.valueOf(rendererIndex).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class is compared, so a TrackInfo never equals a VideoTrack. Subclasses rely
        // on this to cast after calling super.equals.
        if (obj == null || getClass() != obj.getClass()) return false;
        final BaseTrack other = (BaseTrack) obj;
        if (this.groupIndex != other.groupIndex) {
            return false;
        } else if (this.trackIndex != other.trackIndex) {
            return false;
        } else if (this.rendererIndex != other.rendererIndex) {
            return false;
        }
        return true;
    }
}
