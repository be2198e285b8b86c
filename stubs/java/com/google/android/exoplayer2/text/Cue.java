package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2's Cue (a subtitle cue). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
