package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2's TextOutput (receives cues). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface TextOutput {

    void onCues(java.util.List<Cue> cues);
}
