/*
 * Callback contract through which a recording list reports recordings removed by id, and taps or
 * long presses on a recording's view.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.listeners;

import android.view.View;

import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;

public interface RecordingItemListener {

    void onRecordingsRemoved(String... recordingIds);

    void onRecordingClicked(View view, Recording recording);

    void onRecordingLongClicked(View view, Recording recording);

}
