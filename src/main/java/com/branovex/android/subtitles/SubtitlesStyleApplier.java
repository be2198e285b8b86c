package com.branovex.android.subtitles;

/**
 * Interface definition to apply a {@link SubtitlesStyle}.
 */
public interface SubtitlesStyleApplier {

    /**
     * The SubtitleView implementation treats a null style as the default caption style.
     */
    void applyStyle(SubtitlesStyle style);
}
