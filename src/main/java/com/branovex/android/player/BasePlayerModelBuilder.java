/*
 * Chooses a renderer plugin for a track type and DRM configuration, then uses it either to build a
 * renderer for a player or to report renderer capabilities. Plugins come from the SDK's registered
 * factories, each asked once for a plugin on the first lookup, and the resulting list is cached.
 * createTrackBuilder reports both "no plugin found" and "plugin failed to create a renderer" as a
 * PlayerException with the no-renderer code.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.DrmPluginFactory.RendererHolder;
import com.branovex.android.player.DrmPluginFactory.RendererPlugin;
import com.branovex.android.player.DrmPluginFactory.TrackType;
import com.branovex.android.player.error.PlayerException;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.RendererCapabilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BasePlayerModelBuilder {

    /**
     * Null until getBuilders first runs and kept afterwards, so changes to
     * PlayerSDK.getRenderers() after the first lookup are not picked up.
     */
    private List<RendererPlugin> builders;

    protected RendererHolder createTrackBuilder(PlayerController player,
            DrmConfiguration drmConfiguration, TrackType trackType) throws PlayerException {
        RendererPlugin builder = findBuilder(trackType, drmConfiguration);

        RendererHolder trackBuilder = null;
        if (builder != null) {
            // Create the track builder
            try {
                // A PlayerException here is only logged and trackBuilder stays null. The
                // no-renderer exception below is thrown instead, and it does not carry the
                // original exception as its cause.
                trackBuilder = builder.createRenderer(trackType, player, drmConfiguration);
            } catch (PlayerException e) {
                // If creation succeeds but track builder creation is unsuccessful fail gracefully
                String msg =
                        "Unable to create track renderer for builder " + builder + " with drm configuration " +
                                drmConfiguration + ": " + e.getMessage();
                Logger.info("BasePlayerModelBuilder", msg, e);
            }
        }
        if (trackBuilder == null) {
            // The message names the DRM configuration only when one was given.
            String error = (drmConfiguration == null)
                    ? "No builder to playback type " + trackType + " was found!"
                    : "No builder to playback type " + trackType + " with DRM configuration " +
                    drmConfiguration + " was found!";
            throw new PlayerException(PlayerException.SEVERITY_ERROR, PlayerException.NO_RENDERER, error, null);
        } else {
            return trackBuilder;
        }
    }

    /**
     * Returns null when no plugin supports the track type and configuration.
     */
    public RendererCapabilities getRendererCapabilities(Context context, TrackType trackType, DrmConfiguration drmConfiguration) {
        RendererPlugin builder= findBuilder(trackType, drmConfiguration);
        RendererCapabilities capabilities = null;
        if (builder != null) {
            capabilities = builder.createRendererCapabilities(context, trackType, drmConfiguration);
        }
        return capabilities;
    }

    /**
     * Scans every plugin. Among those that support the request, the last usable one wins, and the
     * last unusable one is returned only when none is usable. Example: if A (usable), B (unusable)
     * and C (usable) all support the request, C is returned; if only B supports it, B is returned;
     * if none do, null is returned.
     */
    private RendererPlugin findBuilder(TrackType trackType,
                                                      DrmConfiguration drmConfiguration) {
        RendererPlugin builder = null;
        RendererPlugin unusableBuilder = null;
        Iterator<RendererPlugin> iterator = getBuilders().iterator();

        RendererPlugin trackBuilder;
        while (iterator.hasNext()) {
            trackBuilder = iterator.next();
            if (trackBuilder.supportsTrackType(trackType, drmConfiguration )) {
                if (trackBuilder.isUsable()) {
                    builder = trackBuilder;
                } else {
                    unusableBuilder = trackBuilder;
                }
            }
        }

        if (builder != null) {
            trackBuilder = builder;
        } else {
            trackBuilder = unusableBuilder;
        }
        return trackBuilder;
    }

    private List<RendererPlugin> getBuilders() {
        if (builders == null) {
            builders = new ArrayList();
            // Each entry must be a DrmPluginFactory, or the cast fails.
            for (Iterator i = PlayerSDK.getRenderers().iterator(); i.hasNext(); ) {
                builders.add(((DrmPluginFactory) i.next()).createFactory());
            }
        }

        return builders;
    }


}
