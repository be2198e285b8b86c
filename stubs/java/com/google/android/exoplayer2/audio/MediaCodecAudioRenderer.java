/*
 * Accepts audio MIME types; the event listener, handler, capabilities and clear-sample flag go
 * unused, so no events are reported, unlike ExoPlayer.
 */
package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer 2's MediaCodecAudioRenderer (the audio renderer). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class MediaCodecAudioRenderer extends com.google.android.exoplayer2.mediacodec.MediaCodecRenderer {

    private final android.os.Handler eventHandler;
    private final AudioRendererEventListener eventListener;
    private final AudioCapabilities audioCapabilities;

    public MediaCodecAudioRenderer(android.content.Context context,
                                   com.google.android.exoplayer2.mediacodec.MediaCodecSelector mediaCodecSelector,
                                   com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, android.os.Handler eventHandler,
                                   AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities) {
        super(com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO, mediaCodecSelector, drmSessionManager);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    protected boolean handlesMimeType(String mimeType) {
        return com.google.android.exoplayer2.util.MimeTypes.isAudio(mimeType);
    }
}
