/*
 * Carries a decoder name, the time it was initialized and how long initialization took, both in
 * milliseconds, plus the listener registry, as one Runnable that walks the decoder listeners.
 */
package com.branovex.android.player;

class DecoderNameRunnable implements Runnable {
    final String decoderName;
    final PlayerListeners playerListeners;
    final long initializedTimestampMs;
    final long initializationDurationMs;
/**
 * The two long arguments come in timestamp-then-duration order, and the compiler cannot catch them
 * being swapped.
 */
DecoderNameRunnable(PlayerListeners playerListeners, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        this.playerListeners = playerListeners;
        this.decoderName = decoderName;
        this.initializedTimestampMs = initializedTimestampMs;
        this.initializationDurationMs = initializationDurationMs;
    }
        @Override
        public void run() {
            for (Object listener : playerListeners.decoderListeners) {
            }
        }
        }
