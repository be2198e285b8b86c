package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

/**
 * A listener for the player metadata.
 */
public interface MetadataListener {

    /**
     * The metadata entries, see {@link Metadata.Entry} for details.
     *
     * @param entries the metadata entries
     */
    void onEntries(List<Metadata.Entry> entries);
}
