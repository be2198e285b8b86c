package com.google.android.exoplayer2.ui;

/**
 * Stand-in for ExoPlayer 2's SubtitleView (shows cues). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class SubtitleView extends android.view.View {

    private com.google.android.exoplayer2.text.CaptionStyleCompat style =
            com.google.android.exoplayer2.text.CaptionStyleCompat.DEFAULT;
    private java.util.List<com.google.android.exoplayer2.text.Cue> cues = java.util.Collections.emptyList();

    public SubtitleView(android.content.Context context) {
        this(context, null);
    }

    public SubtitleView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(com.google.android.exoplayer2.text.CaptionStyleCompat style) {
        this.style = style;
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

    /** The style last set. */
    public com.google.android.exoplayer2.text.CaptionStyleCompat getStyle() {
        return style;
    }

    private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    /** Draws the cues' text, one line each, centred at the bottom, in the style's colours. */
    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (cues.isEmpty()) {
            return;
        }
        // Unlike ExoPlayer's SubtitleView, this stub ignores each cue's line and position
        // settings, bitmap cues, and the style's edge type and window colour, so cue text only
        // ever stacks at the bottom centre.
        float textSize = Math.max(1f, getHeight() * 0.0533f);
        paint.setTextSize(textSize);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        if (style.typeface != null) {
            paint.setTypeface(style.typeface);
        }
        float y = getHeight() - textSize * (cues.size() - 0.5f);
        for (com.google.android.exoplayer2.text.Cue cue : cues) {
            if (cue.text != null) {
                String line = cue.text.toString();
                float width = paint.measureText(line);
                paint.setColor(style.backgroundColor);
                canvas.drawRect(getWidth() / 2f - width / 2f, y - textSize, getWidth() / 2f + width / 2f,
                        y + textSize * 0.25f, paint);
                paint.setColor(style.foregroundColor);
                canvas.drawText(line, getWidth() / 2f, y, paint);
            }
            y += textSize;
        }
    }
}
