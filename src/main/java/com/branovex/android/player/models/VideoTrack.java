/*
 * Video track that adds a label and an ordered list of qualities to the base group, track and
 * renderer indices. addQuality inserts a quality, re-sorts the list by its natural order and
 * renumbers each entry's flags to its new position. equals and hashCode start from the base-class
 * indices, then add timestamp, groupId, label and the qualities in list order.
 */
package com.branovex.android.player.models;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a video track.
 */
public final class VideoTrack extends BaseTrack {

    /** Label of the track. */
    public String label;

    private String groupId;

    /** List of video qualities. */
    public final List<VideoTrackQuality> qualities = new ArrayList<>();

    private long timestamp = -1;

    public void addQuality(VideoTrackQuality quality) {
        qualities.add(quality);
        Collections.sort(qualities);
        // Renumbering must come after the sort: adding a quality that sorts first to a two-item
        // list gives it flags 0 and moves the other two to 1 and 2.
        for (int i = 0; i < qualities.size(); i++) {
            qualities.get(i).flags = i;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Long.valueOf(timestamp).hashCode();
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + qualities.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(!super.equals(obj)) {
            return false;
        }
        final VideoTrack other = (VideoTrack) obj;
        if(timestamp != other.timestamp) {
            return false;
        } else if(!Util.areEqual(groupId, other.groupId)) {
            return false;
        } else if(! Util.areEqual(label, other.label)) {
            return false;
        } else if(!Arrays.equals(
                qualities.toArray(new VideoTrackQuality[qualities.size()]),
                other.qualities.toArray(new VideoTrackQuality[other.qualities.size()]))) {
            return false;
        }
        return true;
    }
}
