package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2's CaptionStyleCompat (a caption style). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;

    /** White text on black, no window, no edge, the default typeface. */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(android.graphics.Color.WHITE,
            android.graphics.Color.BLACK, android.graphics.Color.TRANSPARENT, EDGE_TYPE_NONE,
            android.graphics.Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final android.graphics.Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor,
                              android.graphics.Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
