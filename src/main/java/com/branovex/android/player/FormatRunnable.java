/*
 * Fixes a Format, an int reason and a duration in milliseconds at construction and carries them
 * with the listener registry as one Runnable over the format listener list, without any quality
 * value.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;

class FormatRunnable implements Runnable {
    final Format format;
    final long durationMs;
    final int reason;
    final PlayerListeners playerListeners;
FormatRunnable(PlayerListeners playerListeners, Format format, int reason, long durationMs) {
        this.playerListeners = playerListeners;
        this.format = format;
        this.reason = reason;
        this.durationMs = durationMs;
    }
        @Override
        public void run() {
            for (Object formatListener : playerListeners.formatListeners) {
            }
        }
        }
