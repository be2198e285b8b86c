package com.branovex.android.subtitles;

/**
 * Marker interface.
 */
public interface SubtitleMarker {
}
