package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's TrackSelector (selects tracks). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class TrackSelector {

    /** Told when the selections should be made again. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    public abstract TrackSelectorResult selectTracks(com.google.android.exoplayer2.RendererCapabilities[] rendererCapabilities,
                                                     com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
                                                     boolean overrideActive)
            throws com.google.android.exoplayer2.ExoPlaybackException;

    /** Selects as above with no override in force (the downloader's form). */
    public TrackSelectorResult selectTracks(com.google.android.exoplayer2.RendererCapabilities[] rendererCapabilities,
                                            com.google.android.exoplayer2.source.TrackGroupArray trackGroups)
            throws com.google.android.exoplayer2.ExoPlaybackException {
        return selectTracks(rendererCapabilities, trackGroups, false);
    }

    /** The selections of the result are now in use. */
    public abstract void onSelectionActivated(Object info);

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
