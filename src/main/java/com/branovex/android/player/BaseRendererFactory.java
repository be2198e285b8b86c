/*
 * Builds ExoPlayer audio and video renderers for a DRM plugin, either as probes for querying
 * renderer capabilities or as real playback renderers. Both public entry points first ask the
 * subclass whether the track type is supported under the given DRM configuration, and return null
 * if it is not. Probes get a new decoder selector and a session manager that accepts any DRM data
 * without opening sessions, and no handler or listeners. Playback renderers take the codec
 * selector, main handler and listener forwarders from the player, and a session manager from the
 * subclass. Both paths share the two private builders, so the clear-sample and black-frame options
 * are set in one place.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Base implementation of the renderer plugins. Subclasses provide the {@link DrmSessionManager}
 * and decide which track types they support.
 */
abstract class BaseRendererFactory implements DrmPluginFactory.RendererPlugin {

    @Override
    public final RendererCapabilities createRendererCapabilities(Context c, DrmPluginFactory.TrackType trackType, DrmConfiguration config) {
        // Unsupported types return null, and so does a supported type other than Video or Audio,
        // because the switch has no default.
        if (supportsTrackType(trackType, config)) {
            switch (trackType) {
                case Video:
                    // A null handler, listener and player give a probe that reports no events and
                    // never pushes a black frame.
                    return createVideoRenderer(c, new PreferredDecoderSelector(), new NullDrmSessionManager(), config, null, null, null);
                case Audio:
                    return createAudioRenderer(c, new PreferredDecoderSelector(), new NullDrmSessionManager(), config, null, null);
            }
        }
        return null;
    }

    @Override
    public final DrmPluginFactory.RendererHolder createRenderer(DrmPluginFactory.TrackType trackType, PlayerController player, DrmConfiguration config) throws PlayerException {
        if (supportsTrackType(trackType, config)) {
            // Create a drm session manager
            DrmSessionManager<FrameworkMediaCrypto> drmEngine = createDrmSessionManager(player, config, trackType);
            switch (trackType) {
                case Video:
                    // Video events reach the player's listeners through a forwarder, and the
                    // player itself is passed last so the black-frame option is read from its
                    // config.
                    return new DrmPluginFactory.RendererHolder(createVideoRenderer(player.context,
                            player.getMediaCodecSelector(),
                            drmEngine,
                            config,
                            player.mainHandler,
                            new VideoEventForwarder(player.getPlayerListeners()),
                            player
                    ), null);
                case Audio:
                    return new DrmPluginFactory.RendererHolder(createAudioRenderer(player.context,
                            player.getMediaCodecSelector(),
                            drmEngine,
                            config,
                            player.mainHandler,
                            new AudioEventForwarder(player.getPlayerListeners())), null);
            }
        }
        return null;
    }

    /**
     * Called only after supportsTrackType has returned true; it may throw to abort renderer
     * creation.
     */
    protected abstract DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(PlayerController player,
            DrmConfiguration config, DrmPluginFactory.TrackType trackType) throws PlayerException;

    @Override
    public abstract boolean supportsTrackType(DrmPluginFactory.TrackType trackType, DrmConfiguration drmConfiguration);

    private static BaseRenderer createAudioRenderer(Context c,
                                                    MediaCodecSelector mediaCodecSelector,
                                                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, DrmConfiguration config,
                                                    Handler mainHandler, AudioRendererEventListener eventListener) {
        // Audio capabilities come from the per-context holder; clear samples play without keys
        // when no DRM config is given (config null gives true), otherwise the config flag decides.
        return new MediaCodecAudioRenderer(c,
                mediaCodecSelector,
                drmSessionManager,
                config == null || config.playClearSamplesWithoutKeys,
                mainHandler,
                eventListener,
                AudioCapabilitiesHolder.getInstance(c).audioCapabilities);
    }

    private static BaseRenderer createVideoRenderer(Context c,
                                                    MediaCodecSelector mediaCodecSelector,
                                                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, DrmConfiguration config,
                                                    Handler mainHandler, VideoRendererEventListener eventListener,
                                                    PlayerController player) {
        // Stays false unless a player whose config has pushBlackScreenOnDispose set to true is
        // given.
        boolean pushBlackFrame = false;
        // Only push a black frame if the player config asks for it.
        if (player != null) {
            PlayerConfig pc = player.getPlayerConfig();
            if (pc != null) {
                pushBlackFrame = pc.pushBlackScreenOnDispose;
            }
        }

        return new ReferenceFrameVideoRenderer(c,
                mediaCodecSelector,
                drmSessionManager,
                config == null || config.playClearSamplesWithoutKeys,
                mainHandler,
                eventListener,
                pushBlackFrame);
    }

    /**
     * Throws an error-severity PlayerException below API 18: SDK 17 fails, while SDK 18 and higher
     * return normally.
     */
    static void checkApiLevel() throws PlayerException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new PlayerException(PlayerException.SEVERITY_ERROR,
                    PlayerException.API_MISPATCH,
                    "Expected Android API 18 but found " + Build.VERSION.SDK_INT,
                    null);
        }
    }

    /**
     * This dummy DRM session manager always claims that it can open sessions, it should only
     * be used in settings where we query the renderer about what they can achieve.
     */
    final class NullDrmSessionManager implements DrmSessionManager<FrameworkMediaCrypto> {

        @Override
        public final boolean canAcquireSession(DrmInitData drmInitData) {
            // Returning true means DRM-protected formats are not rejected for lack of a session
            // while capabilities are queried.
            return true;
        }

        @Override
        public final DrmSession<FrameworkMediaCrypto> acquireSession(Looper looper, DrmInitData drmInitData) {
            // No session is ever handed out and releaseSession does nothing, so the manager holds
            // no state.
            return null;
        }

        @Override
        public final void releaseSession(DrmSession<FrameworkMediaCrypto> session) {

        }
    }
}
