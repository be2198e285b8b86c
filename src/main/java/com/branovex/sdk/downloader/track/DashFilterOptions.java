package com.branovex.sdk.downloader.track;

import android.content.Context;

/**
 * Which representations of a DASH manifest's first period TrackUtils keeps for a track type:
 * all of them (selectAll), or the video ones the device can play (restricted to the display
 * unless unrestricted), the audio ones with a supported codec and every text one.
 */
final class DashFilterOptions {

    /** Told of the representation indices kept, per period and adaptation set. */
    interface DashSelectionListener {
        void addAllSelected(int period, int adaptationSet, int[] representations);

        void addSelected(int period, int adaptationSet, int representation);
    }

    final Context context;
    /** C.TRACK_TYPE_VIDEO, _AUDIO or _TEXT. */
    final int trackType;
    final boolean selectAll;
    final boolean unrestricted;

    DashFilterOptions(Context context, int trackType, boolean selectAll, boolean unrestricted) {
        this.context = context;
        this.trackType = trackType;
        this.selectAll = selectAll;
        this.unrestricted = unrestricted;
    }
}
