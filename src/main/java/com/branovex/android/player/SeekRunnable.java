/*
 * Holds only the listener registry; when run it walks the seek listener list with no event data of
 * its own.
 */
package com.branovex.android.player;

class SeekRunnable implements Runnable {
    final PlayerListeners playerListeners;
SeekRunnable(PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }
        @Override
        public void run() {
            for (Object seekListener : playerListeners.seekListeners) {
            }
        }
        }
