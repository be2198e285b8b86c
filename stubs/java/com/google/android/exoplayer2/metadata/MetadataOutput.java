package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer 2's MetadataOutput (receives metadata). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
