/*
 * Captures a Format, an int reason, a duration in milliseconds and a VideoTrackQuality, together
 * with the listener registry, so a format change and its quality travel as one Runnable over the
 * format listeners.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;

class FormatQualityRunnable implements Runnable {
    final Format format;
    final long durationMs;
    final int reason;
    final VideoTrackQuality quality;
    final PlayerListeners playerListeners;
/**
 * Arguments come as format, reason, duration, then quality.
 */
FormatQualityRunnable(PlayerListeners playerListeners, Format format, int reason, long durationMs, VideoTrackQuality quality) {
        this.playerListeners = playerListeners;
        this.format = format;
        this.reason = reason;
        this.durationMs = durationMs;
        this.quality = quality;
    }
        @Override
        public void run() {
            for (Object formatListener : playerListeners.formatListeners) {
            }
        }
        }
