package com.branovex.android.player;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Base listener with empty callbacks, so that subclasses only override the ones they need.
 */
abstract public class NoOpTransferListener implements DataTransferListener {
    /**
     * Every callback ignores its arguments, so overriding subclasses need not call super.
     */
    @Override
    public void onRequestStarted(DataSpec dataSpec, int dataType, int trackType) {

    }

    @Override
    public void onRequestCompleted(DataSpec dataSpec, int dataType, int trackType) {

    }

    @Override
    public void onRequestFailed(DataSpec dataSpec, int dataType, int trackType) {

    }

    @Override
    public void onRequestCanceled(DataSpec dataSpec, int dataType, int trackType) {

    }
}
