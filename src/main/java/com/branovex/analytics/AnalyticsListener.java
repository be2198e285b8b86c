/*
 * Declares the callbacks a playback analytics listener receives: events with metadata, start,
 * pause, resume, stop, position updates and video quality changes, alongside the inherited plugin
 * contract.
 */
package com.branovex.analytics;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PluginProvider;

public interface AnalyticsListener extends PluginProvider.Plugin {

    void onEvent(PlayerController playerController, AnalyticsMetaData data);

    void onStart();

    void onQualityChanged(int previousVideoTrackIndex, int newVideoTrackIndex, int selectionReason);

    void onPause();

    void onPosition(long position);

    void onResume();

    void onStop();
}
