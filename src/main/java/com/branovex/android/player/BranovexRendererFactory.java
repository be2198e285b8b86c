/*
 * Supplies audio and video renderers for tracks that carry no DRM configuration. The outer factory
 * hands out a RendererProvider. The provider says whether a track type is supported, then builds
 * either a renderer used only for capability queries or a renderer wired up for playback. Both
 * paths go through the same two builders, so decoder and DRM settings match; only the codec
 * selector, event handler, listeners and the black-frame flag differ.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * A {@link DrmPluginFactory} that provides renderers for content with clear audio/video data and
 * no DRM license.
 */
public final class BranovexRendererFactory implements DrmPluginFactory {

    @Override
    public RendererPlugin createFactory() {
        // Each call returns a new provider, which holds no state of its own, so instances are
        // interchangeable.
        return new  RendererProvider();
    }

    /**
     * The actual renderer provider implementation. It will be used to create the renderers to
     * support the core formats.
     **/
    final class RendererProvider implements RendererPlugin {

        @Override
        public boolean isUsable() {
            return true;
        }

        @Override
        public boolean supportsTrackType(final TrackType type, DrmConfiguration drmConfiguration) {
            // Any non-null DRM configuration rejects the track, even for audio or video; text and
            // metadata types are never handled here.
            return (type == TrackType.Audio || type == TrackType.Video) && drmConfiguration == null;
        }

        @Override
        public RendererCapabilities createRendererCapabilities(Context context, final TrackType type, DrmConfiguration drmConfiguration) {
            // Unsupported types return null rather than throwing, so callers must check the
            // result.
            if (!supportsTrackType(type, drmConfiguration)) {
                return null;
            }
            RendererCapabilities cap = null;
            switch (type) {
                case Audio:
                    // Capability renderers get a PreferredDecoderSelector instead of the player's
                    // selector, and no handler or listener, so they report no events.
                    cap = createAudioRenderer(context, new PreferredDecoderSelector(), null, null);
                    break;
                case Video:
                    cap = createVideoRenderer(context, new PreferredDecoderSelector(), null, null, null);
                    break;
            }
            return cap;
        }

        @Override
        public RendererHolder createRenderer(TrackType type, PlayerController playerController, DrmConfiguration drmConfiguration) {
            if (!supportsTrackType(type, drmConfiguration)) {
                return null;
            }
            RendererHolder holder = null;

            switch (type) {
                case Audio:
                    // The playback renderer uses the controller's codec selector and posts events
                    // on its event handler to forwarders that relay them to the player listeners;
                    // the holder's second argument is left null.
                    holder = new RendererHolder(createAudioRenderer(playerController.context,
                            playerController.getMediaCodecSelector(),
                            playerController.eventHandler,
                            new AudioEventForwarder(playerController.getPlayerListeners())), null);
                    break;
                case Video:
                    // Passing the controller lets the video builder read pushBlackScreenOnDispose
                    // from its configuration.
                    holder = new RendererHolder(createVideoRenderer(playerController.context,
                            playerController.getMediaCodecSelector(),
                            playerController.eventHandler,
                            new VideoEventForwarder(playerController.getPlayerListeners()),
                            playerController), null);
                    break;
            }
            return holder;
        }

        private BaseRenderer createAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, Handler handler, AudioRendererEventListener eventListener) {
            // Built with no DRM session manager and with clear samples allowed to play without
            // keys, which matches the null-DRM rule in supportsTrackType; audio capabilities come
            // from AudioCapabilitiesHolder for this context.
            return new MediaCodecAudioRenderer(
                    context,
                    mediaCodecSelector,
                    null,
                    true,
                    handler,
                    eventListener,
                    AudioCapabilitiesHolder.getInstance(context).audioCapabilities);
        }

        private BaseRenderer createVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, Handler handler, VideoRendererEventListener eventListener, PlayerController playerController) {
            // Stays false when there is no controller or no config, which is the case for every
            // capability-query renderer.
            boolean pushBlackFrameOnStopAndRelease = false;
            if (playerController != null) {
                PlayerConfig playerConfig = playerController.getPlayerConfig();
                if (playerConfig != null) {
                    pushBlackFrameOnStopAndRelease = playerConfig.pushBlackScreenOnDispose;
                }
            }
            return new ReferenceFrameVideoRenderer(
                    context,
                    mediaCodecSelector,
                    null, // DRM Manager
                    true,
                    handler,
                    eventListener,
                    pushBlackFrameOnStopAndRelease);
        }
    }
}
