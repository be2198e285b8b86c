package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's BaseTrackSelection (a track selection base). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class BaseTrackSelection implements TrackSelection {

    protected final com.google.android.exoplayer2.source.TrackGroup group;
    protected final int length;
    protected final int[] tracks;
    private final com.google.android.exoplayer2.Format[] formats;
    private final long[] blacklistUntilTimes;

    /** tracks are indices into group; they are kept sorted by descending bitrate. */
    public BaseTrackSelection(com.google.android.exoplayer2.source.TrackGroup group, int... tracks) {
        this.group = group;
        this.length = tracks.length;
        Integer[] sorted = new Integer[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            sorted[i] = tracks[i];
        }
        final com.google.android.exoplayer2.source.TrackGroup trackGroup = group;
        java.util.Arrays.sort(sorted, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return trackGroup.getFormat(b).bitrate - trackGroup.getFormat(a).bitrate;
            }
        });
        this.tracks = new int[tracks.length];
        this.formats = new com.google.android.exoplayer2.Format[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            this.tracks[i] = sorted[i];
            this.formats[i] = group.getFormat(sorted[i]);
        }
        this.blacklistUntilTimes = new long[tracks.length];
    }

    @Override
    public final com.google.android.exoplayer2.source.TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int length() {
        return tracks.length;
    }

    @Override
    public final com.google.android.exoplayer2.Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return tracks[index];
    }

    @Override
    public final int indexOf(com.google.android.exoplayer2.Format format) {
        for (int i = 0; i < length; i++) {
            if (formats[i] == format) {
                return i;
            }
        }
        return com.google.android.exoplayer2.C.INDEX_UNSET;
    }

    @Override
    public final int indexOf(int indexInTrackGroup) {
        for (int i = 0; i < length; i++) {
            if (tracks[i] == indexInTrackGroup) {
                return i;
            }
        }
        return com.google.android.exoplayer2.C.INDEX_UNSET;
    }

    @Override
    public final com.google.android.exoplayer2.Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return tracks[getSelectedIndex()];
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                    java.util.List<? extends com.google.android.exoplayer2.source.chunk.MediaChunk> queue,
                                    com.google.android.exoplayer2.source.chunk.MediaChunkIterator[] mediaChunkIterators) {
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs,
                                 java.util.List<? extends com.google.android.exoplayer2.source.chunk.MediaChunk> queue) {
        return queue.size();
    }

    /** Keeps the track out for the duration, unless it is the only one left. */
    @Override
    public final boolean blacklist(int index, long blacklistDurationMs) {
        long nowMs = android.os.SystemClock.elapsedRealtime();
        // An index that is already blacklisted gets false here when no other track is free;
        // ExoPlayer's selection still extends its time in that case.
        boolean canBlacklist = false;
        for (int i = 0; i < length; i++) {
            if (i != index && !isBlacklisted(i, nowMs)) {
                canBlacklist = true;
                break;
            }
        }
        if (!canBlacklist) {
            return false;
        }
        blacklistUntilTimes[index] = Math.max(blacklistUntilTimes[index], nowMs + blacklistDurationMs);
        return true;
    }

    protected final boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilTimes[index] > nowMs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseTrackSelection other = (BaseTrackSelection) obj;
        return group == other.group && java.util.Arrays.equals(tracks, other.tracks);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(group) + java.util.Arrays.hashCode(tracks);
    }
}
