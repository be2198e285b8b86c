package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's Allocator (buffer allocation). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface Allocator {

    int getTotalBytesAllocated();

    int getIndividualAllocationLength();
}
