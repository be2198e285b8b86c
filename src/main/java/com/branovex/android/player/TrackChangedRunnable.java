/*
 * Hands a PlayerController, fixed at construction, to every track listener through onPlayer on
 * whichever thread runs it, iterating the copy-on-write list as a snapshot.
 */
package com.branovex.android.player;

class TrackChangedRunnable implements Runnable {
    final PlayerController controller;
    final PlayerListeners playerListeners;
TrackChangedRunnable(PlayerListeners playerListeners, PlayerController controller) {
        this.playerListeners = playerListeners;
        this.controller = controller;
    }
        @Override public void run() {
            for (PlayerListener trackListener : playerListeners.trackListeners) {
                trackListener.onPlayer(controller);
            }
        }
        }
