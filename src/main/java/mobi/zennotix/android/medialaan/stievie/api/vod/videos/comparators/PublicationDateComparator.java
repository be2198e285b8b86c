/*
 * Orders video items by the begin string of their publication, with null items, and then items
 * without a publication, sorted before all others.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.comparators;

import java.io.Serializable;
import java.util.Comparator;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;

public class PublicationDateComparator implements Serializable, Comparator<VideoItem> {
    private static final long serialVersionUID = 87L;

    @Override
    public int compare(VideoItem left, VideoItem right) {
        // Two nulls compare equal, and a single null sorts first, so compare(null, item) gives -1
        // and compare(item, null) gives 1.
        if (left == null && right == null) {
            return 0;
        } else if (left == null) {
            return -1;
        } else if (right == null) {
            return 1;
        } else if (left.getPublication() == null && right.getPublication() == null) {
            return 0;
        } else if (left.getPublication() == null) {
            return -1;
        } else if (right.getPublication() == null) {
            return 1;
        } else {
            // Begin values are compared as plain strings, so the result is chronological only if
            // both share one sortable format; a null begin on either side throws
            // NullPointerException here.
            return left.getPublication().getBegin().compareTo(right.getPublication().getBegin());
        }
    }
}
