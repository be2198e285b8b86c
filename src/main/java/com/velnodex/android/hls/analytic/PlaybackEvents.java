package com.velnodex.android.hls.analytic;

/**
 * What the player tells a session beyond its state changes: user actions and creative events,
 * each of which fires the matching tracking reports.
 */
public interface PlaybackEvents
{
    void onFullScreenModeChange(boolean isFullScreenMode);

    void onLinearEvent(String reportType);

    void onNonLinearEvent(String reportType, String creativeId);

    void onLinearClickThrough();

    void onNonlinearClickThrough(String creativeId);

    void onIconClickThrough(int icon);

    void onIconView(int icon);

    void onVolumeChange(boolean muted);
}
