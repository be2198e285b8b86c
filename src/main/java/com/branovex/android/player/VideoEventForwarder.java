/*
 * Adapts ExoPlayer's video renderer callbacks to PlayerListeners. Each callback is passed to the
 * matching notify method with its arguments, except that size changes drop the rotation value and
 * are also logged, and the first-frame callback drops the surface.
 */
package com.branovex.android.player;

import android.view.Surface;

import com.branovex.analytics.LogDispatcher;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class VideoEventForwarder implements VideoRendererEventListener {

    /**
     * Receives every forwarded event; it is set once in the constructor.
     */
    private final PlayerListeners listeners;

    public VideoEventForwarder(final PlayerListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void onVideoEnabled(final DecoderCounters counters) {
        this.listeners.notifyVideoEnabled(counters);
    }

    @Override
    public final void onVideoDecoderInitialized(final String decoderName, final long initializedTimestampMillis,
                                                final long initializationDurationMillis) {
        this.listeners.notifyVideoDecoderInitialized(decoderName, initializedTimestampMillis, initializationDurationMillis);
    }

    @Override
    public final void onVideoInputFormatChanged(final Format format) {
        this.listeners.notifyVideoInputFormatChanged(format);
    }

    @Override
    public final void onDroppedFrames(final int count, final long elapsedMillis) {
        this.listeners.notifyDroppedFrames(count, elapsedMillis);
    }

    @Override
    public final void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees,
                                         final float pixelWidthHeightRatio) {
    	// Each size change is logged as a warning in the form width x height, for example
    	// 1920x1080, before listeners are told.
    	LogDispatcher.logWarning("CL-Playback-Video", width + "x" + height);
        // Listeners receive only width, height and pixel ratio; the unapplied rotation stops here.
        this.listeners.notifyVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }

    @Override
    public final void onRenderedFirstFrame(final Surface surface) {
        this.listeners.notifyRenderedFirstFrame();
    }

    @Override
    public final void onVideoDisabled(final DecoderCounters counters) {
        this.listeners.notifyVideoDisabled(counters);
    }
}
