package mobi.zennotix.android.medialaan.stievie.pvr.models;

import core.collection.ItemCollection;

public final class ItemsState {
    public final boolean active;
    public final ItemCollection<RecordingKey> items;

    /**
     * Inactive, with a null item collection.
     */
    public ItemsState() {
        this(false, null);
    }

    public ItemsState(final boolean active, ItemCollection<RecordingKey> items) {
        this.active = active;
        this.items = items;
    }
}
