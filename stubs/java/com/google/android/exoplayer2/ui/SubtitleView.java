package com.google.android.exoplayer2.ui;

/**
 * Stand-in for ExoPlayer 2's SubtitleView (shows cues). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class SubtitleView extends android.view.View {

    private CaptionStyleCompatHolder style = new CaptionStyleCompatHolder();
    private java.util.List<com.google.android.exoplayer2.text.Cue> cues = java.util.Collections.emptyList();

    public SubtitleView(android.content.Context context) {
        this(context, null);
    }

    public SubtitleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(com.google.android.exoplayer2.text.CaptionStyleCompat style) {
        this.style.value = style;
        invalidate();
    }

    public void setCues(java.util.List<com.google.android.exoplayer2.text.Cue> cues) {
        this.cues = cues == null ? java.util.Collections.<com.google.android.exoplayer2.text.Cue>emptyList() : cues;
        invalidate();
    }

    /** The cues last set. */
    public java.util.List<com.google.android.exoplayer2.text.Cue> getCues() {
        return cues;
    }

    private static final class CaptionStyleCompatHolder {
        com.google.android.exoplayer2.text.CaptionStyleCompat value =
                com.google.android.exoplayer2.text.CaptionStyleCompat.DEFAULT;
    }
}
