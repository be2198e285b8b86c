/*
 * Copies a SubtitlesStyle's text, background and window colors, edge type, edge color and typeface
 * into a CaptionStyleCompat and sets it on the given SubtitleView; the style's other fields are
 * not applied.
 */
package com.branovex.android.subtitles;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

public final class SubtitleViewStyleApplier implements SubtitlesStyleApplier {

    private final SubtitleView subtitleView;

    public SubtitleViewStyleApplier(SubtitleView subtitleView) {
        this.subtitleView = subtitleView;
    }

    @Override
    public void applyStyle(SubtitlesStyle style) {
        final CaptionStyleCompat styleCompat;
        // A null style resets the view to ExoPlayer's default caption style.
        if (style != null) {
         styleCompat = new CaptionStyleCompat(style.textColor,
                 style.backgroundColor, style.windowColor, style.edgeType,
                 style.edgeColor, style.typeface);
        } else {
         styleCompat = CaptionStyleCompat.DEFAULT;
        }
        subtitleView.setStyle(styleCompat);
    }
}
