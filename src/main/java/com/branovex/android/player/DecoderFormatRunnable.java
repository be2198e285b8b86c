/*
 * Bundles the listener registry with a Format captured at construction, so the pair can be passed
 * on as a Runnable that walks the decoder listener list.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;

class DecoderFormatRunnable implements Runnable {
    final Format format;
    final PlayerListeners playerListeners;
DecoderFormatRunnable(PlayerListeners playerListeners, Format format) {
        this.playerListeners = playerListeners;
        this.format = format;
    }
        @Override
        public void run() {
            for (Object listener : playerListeners.decoderListeners) {
            }
        }
        }
