package com.google.android.exoplayer2.source.hls;

/**
 * Stand-in for ExoPlayer 2's HlsManifest (an HLS manifest). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class HlsManifest {

    public final com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist masterPlaylist;

    public HlsManifest(com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
    }
}
