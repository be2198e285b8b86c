package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's TrackSelectionArray (the selections per renderer). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class TrackSelectionArray {

    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }

    public TrackSelection[] getAll() {
        return trackSelections.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackSelectionArray
                && java.util.Arrays.equals(trackSelections, ((TrackSelectionArray) obj).trackSelections);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(trackSelections);
    }
}
