package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's TrackSelectorResult (a track selector's result). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class TrackSelectorResult {

    public final int length;
    public final com.google.android.exoplayer2.RendererConfiguration[] rendererConfigurations;
    public final TrackSelectionArray selections;
    public final Object info;

    public TrackSelectorResult(com.google.android.exoplayer2.RendererConfiguration[] rendererConfigurations,
                               TrackSelection[] selections, Object info) {
        this.rendererConfigurations = rendererConfigurations;
        this.selections = new TrackSelectionArray(selections);
        this.info = info;
        this.length = rendererConfigurations.length;
    }

    public boolean isRendererEnabled(int index) {
        return rendererConfigurations[index] != null;
    }

    /** Whether the renderer at index is set up the same way in both results. */
    public boolean isEquivalent(TrackSelectorResult other, int index) {
        if (other == null) {
            return false;
        }
        return com.google.android.exoplayer2.util.Util.areEqual(rendererConfigurations[index],
                other.rendererConfigurations[index])
                && com.google.android.exoplayer2.util.Util.areEqual(selections.get(index), other.selections.get(index));
    }
}
