package com.google.android.exoplayer2.source.smoothstreaming;

/**
 * Stand-in for ExoPlayer 2's SsChunkSource (a SmoothStreaming chunk source). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface SsChunkSource extends com.google.android.exoplayer2.source.chunk.ChunkSource {

    /** Makes chunk sources. */
    interface Factory {
        SsChunkSource createChunkSource(com.google.android.exoplayer2.upstream.LoaderErrorThrower manifestLoaderErrorThrower,
                                        com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest manifest,
                                        int elementIndex,
                                        com.google.android.exoplayer2.trackselection.TrackSelection trackSelection,
                                        com.google.android.exoplayer2.upstream.TransferListener transferListener);
    }
}
