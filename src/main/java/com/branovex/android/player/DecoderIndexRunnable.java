/*
 * Captures an int index and an initialization duration in milliseconds, together with the listener
 * registry, so they can be carried as one Runnable over the decoder listener list.
 */
package com.branovex.android.player;

class DecoderIndexRunnable implements Runnable {
    final int index;
    final long initializationDurationMs;
    final PlayerListeners playerListeners;
DecoderIndexRunnable(PlayerListeners playerListeners, int index, long initializationDurationMs) {
        this.playerListeners = playerListeners;
        this.index = index;
        this.initializationDurationMs = initializationDurationMs;
    }
        @Override
        public void run() {
            for (Object listener : playerListeners.decoderListeners) {
            }
        }
        }
