package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's FixedTrackSelection (a one-track selection). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class FixedTrackSelection extends BaseTrackSelection {

    private final int reason;
    private final Object data;

    public FixedTrackSelection(com.google.android.exoplayer2.source.TrackGroup group, int track) {
        this(group, track, com.google.android.exoplayer2.C.SELECTION_REASON_UNKNOWN, null);
    }

    public FixedTrackSelection(com.google.android.exoplayer2.source.TrackGroup group, int track, int reason,
                               Object data) {
        super(group, track);
        this.reason = reason;
        this.data = data;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }

    @Override
    public Object getSelectionData() {
        return data;
    }
}
