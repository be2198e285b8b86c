/*
 * Fans player events out to typed listener lists held in copy-on-write lists, so registration may
 * change while a dispatch is iterating. Many notify methods return early when their list is empty,
 * then either run the loop inline when already on the handler's looper thread or post it to the
 * handler. Some always post, and some, such as progress, errors, and load and decoder events,
 * always run on the caller's thread. Errors are logged, and may be forwarded to LogDispatcher,
 * before they reach listeners. A connectivity flag, written only on the handler thread, turns
 * repeated connectivity reports into one event per change.
 */
package com.branovex.android.player;

import android.os.Handler;

import com.branovex.logging.Logger;
import com.branovex.analytics.LogDispatcher;
import com.branovex.android.PlayerSDK;
import com.branovex.android.player.error.PlayerException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.player.error.DataSourceException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerListeners {

    /**
     * Posted notifications run on this handler's looper thread, and methods compare that thread
     * with the current one to choose between inline dispatch and posting.
     */
    final Handler handler;

    final List<PlayerListener> trackListeners;
    final List<PlayerEventListener> listeners;
    final List<DataTransferListener> loadListeners;
    final List<Object> seekListeners;
    /**
     * Typed as Object; the video decoder notifications below deliver only to entries that
     * implement VideoRendererEventListener and skip the rest.
     */
    final List<Object> decoderListeners;
    final List<MetadataListener> metadataListeners;
    final List<Object> periodListeners;
    final List<Object> qualityListeners;
    final List<TransferListener> transferListeners;
    /**
     * Also read by notifyVideoInputFormatChanged, which applies the same
     * VideoRendererEventListener filter.
     */
    final List<Object> formatListeners;
    final List<Object> renderedFirstFrameListeners;

    /**
     * The suppression covers the lists built from raw CopyOnWriteArrayList instances.
     * Copy-on-write iteration works on a snapshot, so a listener that unregisters itself during a
     * callback causes no ConcurrentModificationException.
     */
    @SuppressWarnings("unchecked")
    PlayerListeners(Handler handler) {
        this.handler = handler;
        listeners = new CopyOnWriteArrayList<>();
        loadListeners = new CopyOnWriteArrayList<>();
        periodListeners = new CopyOnWriteArrayList();
        renderedFirstFrameListeners = new CopyOnWriteArrayList();
        metadataListeners = new CopyOnWriteArrayList<>();
        trackListeners = new CopyOnWriteArrayList<>();
        seekListeners = new CopyOnWriteArrayList<>();
        qualityListeners = new CopyOnWriteArrayList<>();
        formatListeners = new CopyOnWriteArrayList<>();
        transferListeners = new CopyOnWriteArrayList<>();
        decoderListeners = new CopyOnWriteArrayList();
    }


    /**
     * Delivers inline when already on the handler's thread, so callbacks there run before this
     * method returns; from any other thread the final state is captured and delivered later.
     */
    final void notifyPlayerStateChanged(final PlayerController.State state) {
        if (listeners.isEmpty()) return;
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerEventListener playerListener : listeners) {
                        playerListener.onStateChanged(state);
                    }
                }
            });
        } else {
            for (PlayerEventListener playerListener : listeners) {
                playerListener.onStateChanged(state);
            }
        }
    }

    /**
     * Unlike state changes, progress is delivered synchronously on the calling thread, whatever
     * that thread is.
     */
    final void notifyProgress(long timeUnits) {
        if (listeners.isEmpty()) return;
        for (PlayerEventListener playerListener : listeners) {
            playerListener.onPositionChanged(timeUnits);
        }
    }

    final void notifyPlaybackPosition(final long position) {
        // Logged before the empty check, so the analytics position is recorded even with no
        // listeners. Delivery is always posted, even from the handler thread, and reaches
        // listeners as onBufferedPosition.
        LogDispatcher.logLong("CL-Playback-PositionMS", position);
        if (listeners.isEmpty()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener playerListener : listeners) {
                    playerListener.onBufferedPosition(position);
                }
            }
        });
    }

    /**
     * Always posted to the handler, even when called on its thread, so listeners never run inside
     * this call.
     */
    final void notifyPlayWhenReady(final PlaybackRouteState playbackRouteState, final boolean playWhenReady) {
        if (listeners.isEmpty()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                }
            }
        });
    }

    /**
     * Same always-posted pattern as notifyPlayWhenReady.
     */
    final void notifyPlaybackStarted() {
        if (listeners.isEmpty()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                }
            }
        });
    }

    final void notifyPeriodChanged(final Timeline.Period period) {
        if (periodListeners.isEmpty()) {
            return;
        }
        // Built once so the same Runnable serves both the posted path and the inline path.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (Object listener : periodListeners) {
                }
            }
        };
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Posted even when called on the handler thread.
     */
    public void notifyRenderedFirstFrame() {
        if (renderedFirstFrameListeners.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : renderedFirstFrameListeners) {

                }
            }
        });
    }


    /**
     * Uses the same thread choice as state changes, and the same entries list object is passed to
     * every listener.
     */
    final void notifyMetadata(final List<Metadata.Entry> entries) {
        if (metadataListeners.isEmpty()) return;
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (MetadataListener metadataListener : metadataListeners) {
                        metadataListener.onEntries(entries);
                    }
                }
            });
        } else {
            for (MetadataListener metadataListener : metadataListeners) {
                metadataListener.onEntries(entries);
            }
        }
    }

    /**
     * Uses the inline-or-post choice, keyed on the handler's looper thread.
     */
    final void notifyTrackChanged(final PlayerController controller) {
        if (trackListeners.isEmpty()) return;
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerListener trackListener : trackListeners) {
                    }
                }
            });
        } else {
            for (PlayerListener trackListener : trackListeners) {
            }
        }
    }

    final void notifyQualityChanged(final PlayerController controller, final int index, final int trackType,
                                    final String mimeType, final long formatBitrate,
                                    long timeUnits) {
        if (qualityListeners.isEmpty()) return;
        // Runs only when the quality selector is not fixed, so a fixed selector produces no
        // quality notification at all.
        if (!controller.qualitySelector.isFixed()) {
            List<VideoTrackQuality> qualities = controller.getQualities();
            // Guards the index against the controller's quality list: with three qualities, index
            // 3 or -1 is logged and dropped, while index 2 selects the last one.
            if (index < 0 || index >= qualities.size()) {
                Logger.debug("PlayerListeners", "Unable to find the quality by index");
                return;
            }
            final VideoTrackQuality quality = qualities.get(index);
            if (handler.getLooper().getThread() != Thread.currentThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Object qualityListener : qualityListeners) {
                        }
                    }
                });
            } else {
                for (Object listener : qualityListeners) {
                }
            }
        }
    }

    /**
     * Logging happens before the listener check, so errors are recorded even with no listeners.
     * LogDispatcher gets the error only when PlayerSDK.maxConcurrentDownloads is non-negative and
     * at least its severity: with a threshold of 2, severity 1 or 2 is dispatched, severity 3 is
     * not, and a negative threshold skips dispatch entirely.
     */
    public final void notifyError(PlayerException e) {
        if (e != null) {
            e.logError();
            if (PlayerSDK.maxConcurrentDownloads >= 0) {
                if (PlayerSDK.maxConcurrentDownloads >= e.severity) {
                    LogDispatcher.logException(e);
                }
            }
        }
        // With no listeners, a null error returns here silently; the null log below is reached
        // only when someone listens.
        if (listeners.isEmpty()) return;
        if (e == null) {
            Logger.error("PlayerListeners", "Unable to delegate NULL error");
            return;
        }
        // Delivered synchronously on the caller's thread, unlike the posted notifications.
        for (PlayerEventListener listener : listeners) {
            listener.onError2(e);
        }
    }

    /**
     * Uses the inline-or-post choice, keyed on the handler's looper thread.
     */
    final void notifySeek(final long mills) {
        if (seekListeners.isEmpty()) return;
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Object seekListener : seekListeners) {
                    }
                }
            });
        } else {
            for (Object seekListener : seekListeners) {
            }
        }
    }

    /**
     * True after a loss has been reported and until a gain is reported. It is read and written
     * only on the handler thread, which is why the public methods below re-post themselves from
     * other threads.
     */
    private boolean noConnectivity;

    /**
     * Two losses in a row yield one warning-severity error, and a later gain resets the flag. With
     * no listeners the call returns before the flag changes, so a loss reported then is not
     * remembered.
     */
    public void notifyConnectivityLost() {
        if (listeners.isEmpty()) return;
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted call re-enters this method on the handler thread and repeats both
                    // checks there.
                    notifyConnectivityLost();
                }
            });
        } else {
            if (noConnectivity) {
                return;
            }
            noConnectivity = true;
            PlayerException e = new PlayerException(PlayerException.SEVERITY_WARN, PlayerException.CONNECTIVITY_LOST, "No Internet connectivity available", null);
            notifyError(e);
        }
    }

    /**
     * Mirrors the loss path: an info-severity event goes through notifyError only while a loss is
     * outstanding, so a gain with no prior loss is ignored.
     */
    public void notifyConnectivityGained() {
        if (listeners.isEmpty()) return;
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyConnectivityGained();
                }
            });
        } else {
            if (!noConnectivity) {
                return;
            }
            noConnectivity = false;
            PlayerException e = new PlayerException(PlayerException.SEVERITY_INFO, PlayerException.CONNECTIVITY_GAINED, "Connectivity gained", null);
            notifyError(e);
        }
    }



    /*
     * Load events of the media source: each goes to the data transfer listeners as a request
     * event with its data type and (mapped) track type.
     */
    final void onLoadStarted(final DataSpec dataSpec, final int trackType, final int dataType, int reason, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, int currentAttempt, int maxAttempts) {
        // Runs on the caller's thread with no empty check. Listeners get only dataSpec, dataType
        // and trackType, with dataType before trackType, the reverse of this method's parameter
        // order.
        for (DataTransferListener listener : loadListeners) {
            listener.onRequestStarted(dataSpec, dataType, trackType);
        }
    }

    final void onLoadCompleted(final DataSpec dataSpec, final int trackType, final int dataType, int reason, Format format,
                               long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long bytesLoaded,
                               long loadDurationMs, int currentAttempt, int maxAttempts) {
        // Same argument order and threading as onLoadStarted.
        for (DataTransferListener listener : loadListeners) {
            listener.onRequestCompleted(dataSpec, dataType, trackType);
        }
    }

    final void onLoadCanceled(final DataSpec dataSpec, final int trackType, final int dataType, int reason, Format format,
                              long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long bytesLoaded,
                              long loadDurationMs, int currentAttempt, int maxAttempts) {
        for (DataTransferListener listener : loadListeners) {
            listener.onRequestCanceled(dataSpec, dataType, trackType);
        }
    }

    /** A failed load is a failed request; after the last attempt it is also a playback error. */
    final void onLoadError(final DataSpec dataSpec, final int trackType, final int dataType, int reason, Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long bytesLoaded,
                           long loadDurationMs, int currentAttempt, int maxAttempts, DataSourceException error) {
        // Every failed attempt reaches the transfer listeners, whatever the attempt count.
        for (DataTransferListener listener : loadListeners) {
            listener.onRequestFailed(dataSpec, dataType, trackType);
        }
        // With maxAttempts 3, attempts 1 and 2 only notify listeners, while attempt 3 also raises
        // a MANIFEST_LOADING_FAILED error; maxAttempts 0 never raises one. The error's message is
        // read here, so a final attempt needs a non-null error.
        if (maxAttempts > 0 && currentAttempt >= maxAttempts) {
            notifyError(new PlayerException(PlayerException.SEVERITY_ERROR, PlayerException.MANIFEST_LOADING_FAILED,
                    error.getMessage(), error));
        }
    }

    /** Media dropped from the buffer: logged only. */
    final void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        Logger.debug("PlayerListeners", "Discarded buffered media of track type " + trackType + " from "
                + mediaStartTimeMs + " to " + mediaEndTimeMs + " ms");
    }

    /*
     * Video decoder events go to the decoder listeners that take them.
     */
    final void notifyVideoEnabled(final DecoderCounters counters) {
        // Synchronous, with no empty check; the counters object goes to each matching listener as
        // it is.
        for (Object listener : decoderListeners) {
            if (listener instanceof VideoRendererEventListener) {
                ((VideoRendererEventListener) listener).onVideoEnabled(counters);
            }
        }
    }

    final void notifyVideoDisabled(final DecoderCounters counters) {
        for (Object listener : decoderListeners) {
            if (listener instanceof VideoRendererEventListener) {
                ((VideoRendererEventListener) listener).onVideoDisabled(counters);
            }
        }
    }

    final void notifyVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        for (Object listener : decoderListeners) {
            if (listener instanceof VideoRendererEventListener) {
                ((VideoRendererEventListener) listener).onVideoDecoderInitialized(decoderName, initializedTimestampMs,
                        initializationDurationMs);
            }
        }
    }

    /**
     * Reads formatListeners rather than decoderListeners, with the same type filter.
     */
    final void notifyVideoInputFormatChanged(Format format) {
        for (Object listener : formatListeners) {
            if (listener instanceof VideoRendererEventListener) {
                ((VideoRendererEventListener) listener).onVideoInputFormatChanged(format);
            }
        }
    }

    /**
     * The count and elapsed time are passed through unchanged.
     */
    final void notifyDroppedFrames(int count, long elapsedMs) {
        for (Object listener : decoderListeners) {
            if (listener instanceof VideoRendererEventListener) {
                ((VideoRendererEventListener) listener).onDroppedFrames(count, elapsedMs);
            }
        }
    }

    /**
     * Posted even from the handler thread; the three values are captured as finals for the posted
     * Runnable.
     */
    final void notifyVideoSizeChanged(final int width, final int height, final float pixelWidthHeightRatio) {
        if (listeners.isEmpty()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
                }
            }
        });
    }
}
