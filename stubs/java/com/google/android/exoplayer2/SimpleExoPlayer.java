/*
 * Imitates a player that runs on one looper. prepare releases any previous source and buffers
 * until the source reports its first timeline, then gives the renderers their formats and turns
 * ready once each MediaCodecRenderer is ready. After that, a task re-posted every 10 ms calls
 * render on the renderers, and while buffering a task polls the source for errors every 500 ms.
 * The position is computed from the clock, and an end check is posted for when it should reach the
 * duration.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer. It takes a media source, moves through the player
 * states (idle, buffering, ready, ended), keeps the playback position on the clock while
 * playing, reports the duration of the source's timeline, and reports source errors to its
 * listeners. The renderers it is built with get the formats of the track groups they handle
 * (a DRM protected format makes its renderer acquire a DRM session); it is ready once they are,
 * and their errors end the playback. No audio or video is decoded.
 */
public final class SimpleExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    /** Hears the player's state, timeline and errors. */
    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler handler;
    private final Renderer[] renderers;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private MediaSource.SourceInfoRefreshListener sourceListener;
    private Timeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private boolean positionSought;
    private long positionUpdateRealtimeMs;
    private float playbackSpeed = 1f;

    public SimpleExoPlayer(Looper looper, Renderer... renderers) {
        // All work, rendering included, runs on the looper passed in here, whereas ExoPlayer runs
        // playback on its own internal thread.
        this.handler = new Handler(looper);
        this.renderers = renderers;
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] instanceof BaseRenderer) {
                ((BaseRenderer) renderers[i]).setIndex(i);
            }
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Prepares the source: buffering until its timeline arrives, then ready. */
    public void prepare(MediaSource mediaSource) {
        release(false);
        this.mediaSource = mediaSource;
        this.timeline = null;
        this.positionMs = 0;
        this.positionSought = false;
        setState(STATE_BUFFERING);
        sourceListener = new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(final MediaSource source, final Timeline newTimeline, final Object manifest) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed playback stays failed (a live source still reloads its playlist).
                        if (source != SimpleExoPlayer.this.mediaSource || playbackState == STATE_IDLE) {
                            return;
                        }
                        boolean first = timeline == null;
                        timeline = newTimeline;
                        for (EventListener listener : listeners) {
                            listener.onTimelineChanged(newTimeline, manifest);
                        }
                        if (first) {
                            // A live window plays from its default position unless a position was sought before.
                            if (newTimeline.isDynamic() && !positionSought) {
                                positionMs = newTimeline.getWindow(0, new Timeline.Window()).defaultPositionUs / 1000;
                            }
                            try {
                                enableRenderers(source);
                            } catch (ExoPlaybackException e) {
                                fail(e);
                                return;
                            }
                        }
                        setState(renderersReady() ? STATE_READY : STATE_BUFFERING);
                        handler.removeCallbacks(doSomeWork);
                        handler.postDelayed(doSomeWork, WORK_INTERVAL_MS);
                    }
                });
            }
        };
        mediaSource.prepareSource(sourceListener, null);
        handler.postDelayed(errorCheck, 500);
    }

    /** Hands each renderer the formats of the first track group of the source that it handles. */
    private void enableRenderers(MediaSource source) throws ExoPlaybackException {
        // Only the first period's track groups are read, and each renderer takes the first group
        // whose first format it does not rate as an unsupported type; in ExoPlayer a track
        // selector chooses the tracks instead.
        com.google.android.exoplayer2.source.TrackGroupArray groups =
                source.createPeriod(new MediaSource.MediaPeriodId(0), null, 0).getTrackGroups();
        for (Renderer renderer : renderers) {
            for (int g = 0; g < groups.length && renderer instanceof BaseRenderer; g++) {
                com.google.android.exoplayer2.source.TrackGroup group = groups.get(g);
                if (group.length > 0 && (((BaseRenderer) renderer).supportsFormat(group.getFormat(0))
                        & RendererCapabilities.FORMAT_SUPPORT_MASK) != RendererCapabilities.FORMAT_UNSUPPORTED_TYPE) {
                    Format[] formats = new Format[group.length];
                    for (int i = 0; i < formats.length; i++) {
                        formats[i] = group.getFormat(i);
                    }
                    ((BaseRenderer) renderer).replaceStream(formats, null, 0);
                    break;
                }
            }
        }
    }

    private boolean renderersReady() {
        for (Renderer renderer : renderers) {
            if (renderer instanceof MediaCodecRenderer && !renderer.isReady()) {
                return false;
            }
        }
        return true;
    }

    private static final long WORK_INTERVAL_MS = 10;

    /** While a source is prepared: the renderers render (their errors end the playback) and readiness is followed. */
    private final Runnable doSomeWork = new Runnable() {
        @Override
        public void run() {
            if (mediaSource == null || playbackState == STATE_IDLE) {
                return;
            }
            try {
                for (Renderer renderer : renderers) {
                    if (renderer instanceof BaseRenderer) {
                        ((BaseRenderer) renderer).render(getCurrentPosition() * 1000, SystemClock.elapsedRealtime() * 1000);
                    }
                }
            } catch (ExoPlaybackException e) {
                fail(e);
                return;
            }
            if (playbackState == STATE_BUFFERING && renderersReady()) {
                setState(STATE_READY);
            }
            handler.postDelayed(this, WORK_INTERVAL_MS);
        }
    };

    private void fail(ExoPlaybackException error) {
        setState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private final Runnable errorCheck = new Runnable() {
        @Override
        public void run() {
            if (mediaSource == null || playbackState != STATE_BUFFERING) {
                return;
            }
            try {
                mediaSource.maybeThrowSourceInfoRefreshError();
                handler.postDelayed(this, 500);
            } catch (IOException e) {
                fail(ExoPlaybackException.createForSource(e));
            }
        }
    };

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        positionUpdateRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackSpeed(float speed) {
        positionMs = getCurrentPosition();
        positionUpdateRealtimeMs = SystemClock.elapsedRealtime();
        playbackSpeed = speed;
        scheduleEnd();
    }

    public void seekTo(long positionMs) {
        positionSought = true;
        long duration = getDuration();
        this.positionMs = duration != C.TIME_UNSET ? Math.min(Math.max(0, positionMs), duration) : Math.max(0, positionMs);
        positionUpdateRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        }
        scheduleEnd();
    }

    /** The position in ms: advancing on the clock while ready and playing. */
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += (long) ((SystemClock.elapsedRealtime() - positionUpdateRealtimeMs) * playbackSpeed);
        }
        long duration = getDuration();
        return duration != C.TIME_UNSET ? Math.min(position, duration) : position;
    }

    /** The timeline's duration in ms, or C.TIME_UNSET when unknown. */
    public long getDuration() {
        if (timeline == null) {
            return C.TIME_UNSET;
        }
        long durationUs = timeline.getDurationUs();
        // Sums all periods, so a live timeline gives C.TIME_UNSET here, where ExoPlayer returns
        // the current window's duration.
        return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
    }

    /** Nothing is loaded ahead, so the buffered position is the playback position. */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public boolean isCurrentWindowDynamic() {
        return timeline != null && timeline.isDynamic();
    }

    /** No ads are inserted by the stand-in. */
    public boolean isPlayingAd() {
        return false;
    }

    public void stop() {
        release(false);
        setState(STATE_IDLE);
    }

    public void release() {
        release(true);
    }

    private void release(boolean clearListeners) {
        handler.removeCallbacks(endCheck);
        handler.removeCallbacks(errorCheck);
        handler.removeCallbacks(doSomeWork);
        if (mediaSource != null) {
            mediaSource.releaseSource(sourceListener);
            mediaSource = null;
        }
        if (clearListeners) {
            listeners.clear();
        }
    }

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            long duration = getDuration();
            if (playbackState == STATE_READY && playWhenReady && duration != C.TIME_UNSET
                    && getCurrentPosition() >= duration) {
                positionMs = duration;
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        long duration = getDuration();
        if (playbackState == STATE_READY && playWhenReady && duration != C.TIME_UNSET && playbackSpeed > 0) {
            long remaining = (long) ((duration - getCurrentPosition()) / playbackSpeed);
            handler.postDelayed(endCheck, Math.max(0, remaining));
        }
    }

    private void setState(int state) {
        if (state == STATE_READY && playbackState != STATE_READY) {
            positionUpdateRealtimeMs = SystemClock.elapsedRealtime();
        }
        playbackState = state;
        notifyState();
        scheduleEnd();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
