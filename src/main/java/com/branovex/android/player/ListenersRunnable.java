/*
 * Holds only the listener registry, so when run it walks the general player event listener list
 * with no event data of its own.
 */
package com.branovex.android.player;

class ListenersRunnable implements Runnable {
    final PlayerListeners playerListeners;
ListenersRunnable(PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }
        @Override
        public void run() {
            for (Object listener : playerListeners.listeners) {
            }
        }
        }
