package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's PositionHolder: where an extractor asks to be read from next.
 */
public final class PositionHolder {
    public long position;
}
