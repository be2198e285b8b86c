package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer 2's Metadata (timed metadata). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class Metadata {

    /** One metadata entry. */
    public interface Entry extends android.os.Parcelable {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries == null ? new Entry[0] : entries;
    }

    public Metadata(java.util.List<? extends Entry> entries) {
        this.entries = entries.toArray(new Entry[0]);
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
