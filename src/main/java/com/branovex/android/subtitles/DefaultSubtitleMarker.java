package com.branovex.android.subtitles;

/**
 * Default implementation of {@link SubtitleMarker}.
 */
public final class DefaultSubtitleMarker implements SubtitleMarker {
}
