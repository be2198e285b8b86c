/*
 * Contract for DRM renderer plugins. A factory yields a RendererPlugin, which reports whether it
 * handles a track type under a given DRM configuration, builds renderer capabilities for that
 * type, and creates renderers wrapped with an index.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;

public interface DrmPluginFactory {
    RendererPlugin createFactory();

    public interface RendererPlugin {
        RendererHolder createRenderer(TrackType type, PlayerController playerController, DrmConfiguration drmConfiguration) throws PlayerException;

        RendererCapabilities createRendererCapabilities(Context context, TrackType type, DrmConfiguration configuration);

        boolean supportsTrackType(TrackType type, DrmConfiguration configuration);

        boolean isUsable();
    }

    /**
     * Track categories a plugin is asked about; DtsAudio is a separate value from Audio, so a
     * plugin that checks only Audio does not accept it.
     */
    enum TrackType {
        Video,
        Audio,
        Subtitle,
        DtsAudio,
        Other,
    }

    /**
     * Pairs a created renderer with an index held as a boxed Integer, so the index can be null.
     */
    public final class RendererHolder {
        public final BaseRenderer renderer;
        public final Integer rendererIndex;

        public RendererHolder(BaseRenderer renderer, Integer rendererIndex) {
            this.renderer = renderer;
            this.rendererIndex = rendererIndex;
        }
    }
}
