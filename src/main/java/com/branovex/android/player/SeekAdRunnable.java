/*
 * Captures an AdInfo with the listener registry so the ad and the registry travel as one Runnable
 * over the seek listener list.
 */
package com.branovex.android.player;

import com.branovex.android.ads.AdInfo;

class SeekAdRunnable implements Runnable {
    final AdInfo adInfo;
    final PlayerListeners playerListeners;
SeekAdRunnable(PlayerListeners playerListeners, AdInfo adInfo) {
        this.playerListeners = playerListeners;
        this.adInfo = adInfo;
    }
        @Override
        public void run() {
            for (Object seekListener : playerListeners.seekListeners) {
            }
        }
        }
