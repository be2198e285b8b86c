/*
 * Captures a Timeline with the listener registry at construction so the pair can be passed as one
 * Runnable over the period listener list.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.Timeline;

class TimelineRunnable implements Runnable {
    final Timeline timeline;
    final PlayerListeners playerListeners;
TimelineRunnable(PlayerListeners playerListeners, Timeline timeline) {
        this.playerListeners = playerListeners;
        this.timeline = timeline;
    }
        @Override
        public void run() {
            for (Object periodListener : playerListeners.periodListeners) {
            }
        }
        }
