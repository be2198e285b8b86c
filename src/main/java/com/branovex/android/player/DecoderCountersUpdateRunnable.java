/*
 * Holds the shared listener registry and a DecoderCounters object, both final and set at
 * construction, so the pair can be handed over as a Runnable whose run walks the registry's
 * decoder listener list.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.decoder.DecoderCounters;

class DecoderCountersUpdateRunnable implements Runnable {
    final DecoderCounters counters;
    final PlayerListeners playerListeners;
DecoderCountersUpdateRunnable(PlayerListeners playerListeners, DecoderCounters counters) {
        this.playerListeners = playerListeners;
        this.counters = counters;
    }
        @Override
        public void run() {
            for (Object listener : playerListeners.decoderListeners) {
            }
        }
        }
