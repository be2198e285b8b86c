/*
 * Groups recordings of one series under a single RecordingIdentity. The series id is taken from
 * the first recording in the list, and equality and hashing use only that id. Two groups of the
 * same series are equal whatever recordings they hold. An empty group has series id "".
 */
package mobi.zennotix.android.medialaan.stievie.pvr.models;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;

public final class RecordingGroup implements RecordingIdentity {

    public final List<Recording> recordings = new ArrayList<>();

    public final int getCount() {
        return recordings.size();
    }

    @Override
    public final String getSeriesId() {
        return !CollectionUtils.isEmpty(recordings) ?
               recordings.get(0).seriesId
                                                    : "";
    }

    @Override
    public final List<String> getProgramIds() {
        // Gathers the programId of each recording in list order, so duplicates are kept.
        final List<String> ids = new ArrayList<>();

        for (final Recording recording : recordings) {
            ids.add(recording.programId);
        }

        return ids;
    }

    public final int size() {
        return recordings.size();
    }

    @Override
    public final int hashCode() {
        return getSeriesId().hashCode();
    }

    @Override
    public final boolean equals(final Object recordingGroup) {
        return recordingGroup instanceof RecordingGroup && getSeriesId().equals(((RecordingGroup) recordingGroup).getSeriesId());
    }

    @Override
    public final String getProgramId() {
        // not applicable.
        return null;
    }
}
