/*
 * Delivers a live position, fixed at construction, to every registered PlayerEventListener through
 * onLivePosition, on whichever thread executes run, iterating the copy-on-write list as a
 * snapshot.
 */
package com.branovex.android.player;

class LivePositionRunnable implements Runnable {
    final PlayerListeners playerListeners;
    final long position;
LivePositionRunnable(PlayerListeners playerListeners, long position) {
        this.playerListeners = playerListeners;
        this.position = position;
    }
        @Override
        public void run() {
            for (PlayerEventListener playerListener : playerListeners.listeners) {
                playerListener.onLivePosition(position);
            }
        }
        }
