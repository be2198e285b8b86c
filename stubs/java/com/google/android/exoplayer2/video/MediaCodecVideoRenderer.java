package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * Stand-in for ExoPlayer 2's MediaCodecVideoRenderer (the video renderer). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class MediaCodecVideoRenderer extends com.google.android.exoplayer2.mediacodec.MediaCodecRenderer {

    /** The largest width, height and input size of the formats the codec is set up for. */
    protected static final class CodecMaxValues {
        public final int width;
        public final int height;
        public final int inputSize;

        public CodecMaxValues(int width, int height, int inputSize) {
            this.width = width;
            this.height = height;
            this.inputSize = inputSize;
        }
    }

    private final long allowedJoiningTimeMs;
    private final int maxDroppedFramesToNotify;
    private final android.os.Handler eventHandler;
    private final VideoRendererEventListener eventListener;

    public MediaCodecVideoRenderer(android.content.Context context, MediaCodecSelector mediaCodecSelector,
                                   long allowedJoiningTimeMs,
                                   com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, android.os.Handler eventHandler,
                                   VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO, mediaCodecSelector, drmSessionManager);
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.maxDroppedFramesToNotify = maxDroppedFramesToNotify;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected boolean handlesMimeType(String mimeType) {
        return com.google.android.exoplayer2.util.MimeTypes.isVideo(mimeType);
    }

    /** A placeholder surface is used when the decoder is secure-capable and none is attached. */
    protected boolean shouldUseDummySurface(MediaCodecInfo codecInfo) {
        return com.google.android.exoplayer2.util.Util.SDK_INT >= 23 && !codecInfo.secure;
    }

    /** The largest size and input size over the formats the stream may switch between. */
    protected CodecMaxValues getCodecMaxValues(MediaCodecInfo codecInfo, Format format, Format[] streamFormats)
            throws com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException {
        int maxWidth = format.width;
        int maxHeight = format.height;
        int maxInputSize = format.maxInputSize;
        if (streamFormats != null) {
            for (Format streamFormat : streamFormats) {
                maxWidth = Math.max(maxWidth, streamFormat.width);
                maxHeight = Math.max(maxHeight, streamFormat.height);
                maxInputSize = Math.max(maxInputSize, streamFormat.maxInputSize);
            }
        }
        return new CodecMaxValues(maxWidth, maxHeight, maxInputSize);
    }

    /** The platform format to configure the codec with. */
    protected android.media.MediaFormat getMediaFormat(Format format, CodecMaxValues codecMaxValues,
                                                       float codecOperatingRate, boolean deviceNeedsNoPostProcessWorkaround,
                                                       int tunnelingAudioSessionId) {
        android.media.MediaFormat mediaFormat = android.media.MediaFormat.createVideoFormat(
                format.sampleMimeType, format.width, format.height);
        if (format.frameRate != Format.NO_VALUE) {
            mediaFormat.setFloat(android.media.MediaFormat.KEY_FRAME_RATE, format.frameRate);
        }
        if (codecMaxValues.width > 0) {
            mediaFormat.setInteger(android.media.MediaFormat.KEY_MAX_WIDTH, codecMaxValues.width);
        }
        if (codecMaxValues.height > 0) {
            mediaFormat.setInteger(android.media.MediaFormat.KEY_MAX_HEIGHT, codecMaxValues.height);
        }
        if (codecMaxValues.inputSize > 0) {
            mediaFormat.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, codecMaxValues.inputSize);
        }
        if (codecOperatingRate > 0) {
            mediaFormat.setFloat(android.media.MediaFormat.KEY_OPERATING_RATE, codecOperatingRate);
        }
        if (tunnelingAudioSessionId != com.google.android.exoplayer2.C.AUDIO_SESSION_ID_UNSET) {
            mediaFormat.setFeatureEnabled(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, true);
            mediaFormat.setInteger(android.media.MediaFormat.KEY_AUDIO_SESSION_ID, tunnelingAudioSessionId);
        }
        return mediaFormat;
    }
}
