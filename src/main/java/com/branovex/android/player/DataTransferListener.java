/*
 * Callbacks for the outcome of a data request described by an ExoPlayer DataSpec (start,
 * completion, failure or cancellation), each tagged with a data type and a track type.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.upstream.DataSpec;

public interface DataTransferListener {
    void onRequestStarted(final DataSpec dataSpec, final int dataType, final int trackType);

    void onRequestCompleted(final DataSpec dataSpec, final int dataType, final int trackType);

    void onRequestFailed(final DataSpec dataSpec, final int dataType, final int trackType);

    void onRequestCanceled(final DataSpec dataSpec, final int dataType, final int trackType);
}
