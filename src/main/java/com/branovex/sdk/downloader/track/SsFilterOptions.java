package com.branovex.sdk.downloader.track;

import android.content.Context;

/**
 * Which formats of a Smooth Streaming manifest's stream elements TrackUtils keeps for a track
 * type; the same choices as DashFilterOptions.
 */
final class SsFilterOptions {

    /** Told of the format indices kept, per stream element. */
    interface SsSelectionListener {
        void addAllSelected(int streamIndex, int[] formats);

        void addSelected(int streamIndex, int format);
    }

    final Context context;
    /** C.TRACK_TYPE_VIDEO, _AUDIO or _TEXT. */
    final int trackType;
    final boolean selectAll;
    final boolean unrestricted;

    SsFilterOptions(Context context, int trackType, boolean selectAll, boolean unrestricted) {
        this.context = context;
        this.trackType = trackType;
        this.selectAll = selectAll;
        this.unrestricted = unrestricted;
    }
}
