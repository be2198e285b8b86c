/*
 * Pairs the shared listener registry with a DecoderCounters object, both fixed at construction, so
 * they travel as one Runnable and are read from the registry's decoder listener list when run
 * executes.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.decoder.DecoderCounters;

class DecoderCountersRunnable implements Runnable {
    final DecoderCounters counters;
    final PlayerListeners playerListeners;
DecoderCountersRunnable(PlayerListeners playerListeners, DecoderCounters counters) {
        this.playerListeners = playerListeners;
        this.counters = counters;
    }
        @Override
        public void run() {
            for (Object listener : playerListeners.decoderListeners) {
            }
        }
        }
