package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's TrackSelection (a track selection). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface TrackSelection {

    /** Makes track selections. */
    interface Factory {
        TrackSelection createTrackSelection(com.google.android.exoplayer2.source.TrackGroup group,
                                            com.google.android.exoplayer2.upstream.BandwidthMeter bandwidthMeter,
                                            int... tracks);
    }

    com.google.android.exoplayer2.source.TrackGroup getTrackGroup();

    int length();

    com.google.android.exoplayer2.Format getFormat(int index);

    int getIndexInTrackGroup(int index);

    int indexOf(com.google.android.exoplayer2.Format format);

    int indexOf(int indexInTrackGroup);

    com.google.android.exoplayer2.Format getSelectedFormat();

    int getSelectedIndexInTrackGroup();

    int getSelectedIndex();

    int getSelectionReason();

    Object getSelectionData();

    void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                             java.util.List<? extends com.google.android.exoplayer2.source.chunk.MediaChunk> queue,
                             com.google.android.exoplayer2.source.chunk.MediaChunkIterator[] mediaChunkIterators);

    int evaluateQueueSize(long playbackPositionUs,
                          java.util.List<? extends com.google.android.exoplayer2.source.chunk.MediaChunk> queue);

    boolean blacklist(int index, long blacklistDurationMs);
}
