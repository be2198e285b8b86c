/*
 * Orders recording groups by each group's earliest-broadcast recording. A group whose earliest
 * recording has a download comes before one whose earliest recording does not; otherwise the
 * earlier broadcast date comes first. The raw Comparator casts both arguments to RecordingGroup.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.comparators;

import java.util.Comparator;

import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingGroup;

public final class RecordingComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        // Arguments that are not RecordingGroup instances throw ClassCastException.
        return compareRecordingGroups((RecordingGroup) o1, (RecordingGroup) o2);
    }

    public static int compareRecordingGroups(RecordingGroup o1, RecordingGroup o2) {
        Recording earliest1 = earliestRecording(o1);
        Recording earliest2 = earliestRecording(o2);

        // For example, if group A's earliest recording is downloaded and B's is not, A sorts first
        // whatever the dates are.
        if (earliest1.download != null && earliest2.download == null) {
            return -1;
        }

        if (earliest1.download == null && earliest2.download != null) {
            return 1;
        }

        if (earliest1.getBroadcastDate() < earliest2.getBroadcastDate()) {
            return -1;
        }

        if (earliest1.getBroadcastDate() > earliest2.getBroadcastDate()) {
            return 1;
        }

        // Groups that match on both download presence and earliest date compare equal.
        return 0;
    }

    private static Recording earliestRecording(RecordingGroup group) {
        Recording result = null;
        for (Recording recording : group.recordings) {
            // The strict less-than keeps the first recording among equal dates; a group with no
            // recordings yields null, so groups passed in need at least one recording.
            if (result == null || recording.getBroadcastDate() < result.getBroadcastDate()) {
                result = recording;
            }
        }

        return result;
    }

}
