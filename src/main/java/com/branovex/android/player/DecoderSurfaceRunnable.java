/*
 * Captures an Android Surface and the listener registry at construction so they can be passed as
 * one Runnable that walks the decoder listener list.
 */
package com.branovex.android.player;

import android.view.Surface;

class DecoderSurfaceRunnable implements Runnable {
    final Surface surface;
    final PlayerListeners playerListeners;
DecoderSurfaceRunnable(PlayerListeners playerListeners, Surface surface) {
        this.playerListeners = playerListeners;
        this.surface = surface;
    }
        @Override
        public void run() {
            for (Object decoderListener : playerListeners.decoderListeners) {
            }
        }
        }
