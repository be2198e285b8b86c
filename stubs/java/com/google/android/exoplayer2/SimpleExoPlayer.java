package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.exoplayer2.source.MediaSource;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer. It takes a media source, moves through the player
 * states (idle, buffering, ready, ended), keeps the playback position on the clock while
 * playing, reports the duration of the source's timeline, and reports source errors to its
 * listeners. No renderer runs: no audio or video is decoded.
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
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private MediaSource.SourceInfoRefreshListener sourceListener;
    private Timeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionUpdateRealtimeMs;
    private float playbackSpeed = 1f;

    public SimpleExoPlayer(Looper looper) {
        this.handler = new Handler(looper);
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
        setState(STATE_BUFFERING);
        sourceListener = new MediaSource.SourceInfoRefreshListener() {
            @Override
            public void onSourceInfoRefreshed(final MediaSource source, final Timeline newTimeline, final Object manifest) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source != SimpleExoPlayer.this.mediaSource) {
                            return;
                        }
                        timeline = newTimeline;
                        for (EventListener listener : listeners) {
                            listener.onTimelineChanged(newTimeline, manifest);
                        }
                        setState(STATE_READY);
                    }
                });
            }
        };
        mediaSource.prepareSource(sourceListener, null);
        handler.postDelayed(errorCheck, 500);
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
                ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                setState(STATE_IDLE);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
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
