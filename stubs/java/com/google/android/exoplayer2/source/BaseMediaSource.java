package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import android.os.Handler;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in helper for ExoPlayer 2's media sources: keeps the event listeners, loads the
 * manifest on a background thread and reports the timeline it gives. No samples are read: the
 * renderer and media pipeline are not rebuilt here.
 */
public abstract class BaseMediaSource implements MediaSource {
    private final CopyOnWriteArrayList<Listener> eventListeners = new CopyOnWriteArrayList<>();
    private volatile IOException refreshError;
    private volatile Object manifest;
    private SourceInfoRefreshListener listener;

    /** Loads the manifest, or returns null when the source has none (progressive media). */
    protected abstract Object loadManifest() throws IOException;

    /** The timeline the manifest gives; duration C.TIME_UNSET when unknown. */
    protected abstract Timeline createTimeline(Object manifest);

    /** The track groups of one period of the manifest. */
    protected abstract TrackGroupArray getTrackGroups(Object manifest, int periodIndex);

    /** When a manifest that can still change (live) is loaded again, in ms; C.TIME_UNSET for never. */
    protected long getManifestReloadDelayMs(Object manifest) {
        return C.TIME_UNSET;
    }

    public final Object getManifest() {
        return manifest;
    }

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventListeners.add(new Listener(handler, eventListener));
    }

    @Override
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        for (Listener entry : eventListeners) {
            if (entry.listener == eventListener) {
                eventListeners.remove(entry);
            }
        }
    }

    /** A source built with a manifest reports it at once; otherwise it is loaded in the background. */
    @Override
    public void prepareSource(final SourceInfoRefreshListener listener, TransferListener mediaTransferListener) {
        this.listener = listener;
        if (manifest != null) {
            refresh(listener);
            return;
        }
        final Handler handler = android.os.Looper.myLooper() != null ? new Handler() : null;
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manifest = loadManifest();
                } catch (IOException e) {
                    refreshError = e;
                    dispatchLoadError(e);
                    return;
                }
                post(handler, listener);
                // A live manifest is loaded again while the source is prepared; a failed reload keeps the last one.
                for (long delay = getManifestReloadDelayMs(manifest); delay != C.TIME_UNSET && BaseMediaSource.this.listener == listener;
                     delay = getManifestReloadDelayMs(manifest)) {
                    try {
                        Thread.sleep(delay);
                        if (BaseMediaSource.this.listener == listener) {
                            manifest = loadManifest();
                            post(handler, listener);
                        }
                    } catch (IOException ignored) {
                        // the next reload tries again
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, getClass().getSimpleName() + ":manifest");
        loader.setDaemon(true);
        loader.start();
    }

    private void post(Handler handler, final SourceInfoRefreshListener listener) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh(listener);
                }
            });
        } else {
            refresh(listener);
        }
    }

    /** Sets a manifest given at construction. */
    protected final void setManifest(Object manifest) {
        this.manifest = manifest;
    }

    private void refresh(SourceInfoRefreshListener listener) {
        if (listener != null && this.listener == listener) {
            listener.onSourceInfoRefreshed(this, createTimeline(manifest), manifest);
        }
    }

    private void dispatchLoadError(final IOException error) {
        for (final Listener entry : eventListeners) {
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The manifest's load failed (its address is not kept here).
                    entry.listener.onLoadError(0, null,
                            new MediaSourceEventListener.LoadEventInfo(new DataSpec(Uri.EMPTY), SystemClock.elapsedRealtime(), 0, 0, 1, 1),
                            new MediaSourceEventListener.MediaLoadData(C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null, 0, null,
                                    C.TIME_UNSET, C.TIME_UNSET), error, false);
                }
            });
        }
    }

    @Override
    public final void maybeThrowSourceInfoRefreshError() throws IOException {
        if (refreshError != null) {
            throw refreshError;
        }
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        final TrackGroupArray trackGroups = manifest == null ? TrackGroupArray.EMPTY : getTrackGroups(manifest, id.periodIndex);
        return new MediaPeriod() {
            @Override
            public TrackGroupArray getTrackGroups() {
                return trackGroups;
            }
        };
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    public final void releaseSource(SourceInfoRefreshListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    private static final class Listener {
        final Handler handler;
        final MediaSourceEventListener listener;

        Listener(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    /** Parses a manifest from a stream. */
    protected interface ManifestParser {
        Object parse(android.net.Uri uri, java.io.InputStream input) throws IOException;
    }

    /**
     * Loads and parses the document at uri, retrying while the counter allows (waiting the delay
     * it gives). When the tries are used up, the error listener is asked; with no answer the last
     * error is thrown.
     */
    protected static Object loadWithRetry(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory,
                                          android.net.Uri uri, ManifestParser parser,
                                          com.google.android.exoplayer2.upstream.RetryCounter retryCounter,
                                          SourceErrorListener errorListener) throws IOException {
        while (true) {
            com.google.android.exoplayer2.upstream.DataSource dataSource = dataSourceFactory.createDataSource();
            com.google.android.exoplayer2.upstream.DataSourceInputStream input =
                    new com.google.android.exoplayer2.upstream.DataSourceInputStream(dataSource,
                            new com.google.android.exoplayer2.upstream.DataSpec(uri));
            try {
                input.open();
                return parser.parse(dataSource.getUri() != null ? dataSource.getUri() : uri, input);
            } catch (IOException e) {
                if (retryCounter != null && retryCounter.hasMoreAttempts()) {
                    try {
                        Thread.sleep(retryCounter.attempt());
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                    continue;
                }
                if (errorListener != null) {
                    SourceErrorListener.SourceData answer = errorListener.onError(uri.toString(), e, retryCounter);
                    if (answer != null) {
                        throw new IOException(answer.message, e);
                    }
                }
                throw e;
            } finally {
                input.close();
            }
        }
    }
}
