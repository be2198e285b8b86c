/*
 * Forwards ExoPlayer metadata to the player's listeners by copying each entry of a Metadata object
 * into a list. The player is held only weakly, so callbacks are dropped once it has been
 * collected.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class MetadataForwarder implements MetadataOutput {

    private WeakReference<PlayerController> playerRef;

    MetadataForwarder(PlayerController player) {
        this.playerRef = new WeakReference<>(player);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        PlayerController player = playerRef.get();
        if (player == null) {
            return;
        }
        if (metadata == null) {
            return;
        }
        List<Metadata.Entry> entries = new ArrayList<>();
        for (int i = 0; i < metadata.length(); i++) {
            entries.add(metadata.get(i));
        }
        // Null metadata and metadata with zero entries never reach the listeners.
        if (!entries.isEmpty()) {
            player.getPlayerListeners().notifyMetadata(entries);
        }
    }
}
