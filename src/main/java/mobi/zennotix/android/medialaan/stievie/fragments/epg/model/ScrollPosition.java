/*
 * Immutable scroll position that pairs a timestamp with an index.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.model;

public final class ScrollPosition {

    public final long timestamp;
    public final int index;

    public ScrollPosition(long timestamp, int index) {
        this.timestamp = timestamp;
        this.index = index;
    }
}
