/*
 * Captures an int error code, an elapsed realtime in milliseconds and a retry count with the
 * listener registry, so the values can be handed over as one Runnable that walks the data transfer
 * listeners.
 */
package com.branovex.android.player;

class LoadListenersRunnable implements Runnable {
    final int error;
    final PlayerListeners playerListeners;
    final long elapsedRealtimeMs;
    final long retryCount;
LoadListenersRunnable(PlayerListeners playerListeners, int error, long elapsedRealtimeMs, long retryCount) {
        this.playerListeners = playerListeners;
        this.error = error;
        this.elapsedRealtimeMs = elapsedRealtimeMs;
        this.retryCount = retryCount;
    }
        @Override
        public void run() {
            for (Object loadListener : playerListeners.loadListeners) {
            }
        }
        }
