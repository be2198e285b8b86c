/*
 * Helpers that prepare a download's track choice. findRenderers goes through the player plugins
 * from PlayerSDK and returns renderer capabilities from the first one that supports the requested
 * feature. selectVideoModel runs an ExtendedTrackSelector over those capabilities and a period's
 * track groups, and returns its selection state or null.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.graphics.Point;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.ExtendedTrackSelector;
import com.branovex.android.player.PlayerFactory;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.Util;

final class ChunkUtils {

    static ExtendedTrackSelector.SelectionState selectVideoModel(Context context, RendererCapabilities[] renderers, TrackGroupArray groups, int playerType, Point displaySize, boolean notOffline) {
        final ExtendedTrackSelector selector = new ExtendedTrackSelector();
        Point viewportSize = displaySize;
        // A display size equal to SdkConstants.ZERO_POINT counts as not given, so the device's
        // physical display size becomes the viewport.
        if (viewportSize.equals(SdkConstants.ZERO_POINT)) {
            viewportSize = Util.getPhysicalDisplaySize(context);
        }
        selector.setViewportSize(viewportSize.x, viewportSize.y);
        selector.allowHd = notOffline;
        selector.formatSupportMode = playerType;
        ExtendedTrackSelector.SelectionState selectionState = null;
        try {
            TrackSelectorResult selectorResult = selector.selectTracks(renderers, groups);

            selectionState = ExtendedTrackSelector.getSelectionState(selectorResult);
        } catch (ExoPlaybackException e) {
            Logger.warn("ChunkUtils", "Error creating model: " + e.getMessage());
        }

        return selectionState;
    }

    static RendererCapabilities[] findRenderers(Context context, int feature, DrmConfiguration drm) {
        // Only the first matching plugin is used, and the method returns null when no plugin
        // supports the feature.
        for (PlayerFactory instance : PlayerSDK.getPlayerPlugins()) {
            if (instance.supportsFeature(feature)) {
                return instance.createRenderers(context, drm);
            }
        }
        return null;
    }
}
