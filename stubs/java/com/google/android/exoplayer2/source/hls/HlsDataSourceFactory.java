package com.google.android.exoplayer2.source.hls;

/**
 * Stand-in for ExoPlayer 2's HlsDataSourceFactory (data sources for HLS). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface HlsDataSourceFactory {

    com.google.android.exoplayer2.upstream.DataSource createDataSource(int dataType);
}
