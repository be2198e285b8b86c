package com.google.android.exoplayer2.mediacodec;

import android.os.Looper;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for ExoPlayer 2's MediaCodecRenderer: the renderers of this stand-in decode nothing, so
 * they take the formats of the streams they are handed (those of their own type) as supported; for
 * a format with DRM init data it acquires a session from its DRM session manager, is ready once the
 * session has its keys and fails when the session fails.
 */
public abstract class MediaCodecRenderer extends BaseRenderer {
    protected final MediaCodecSelector mediaCodecSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private DrmSession<FrameworkMediaCrypto> drmSession;

    protected MediaCodecRenderer(int trackType, MediaCodecSelector mediaCodecSelector,
                                 DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        super(trackType);
        this.mediaCodecSelector = mediaCodecSelector == null ? MediaCodecSelector.DEFAULT : mediaCodecSelector;
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    protected void onStreamChanged(Format[] formats, long offsetUs) throws ExoPlaybackException {
        onInputFormatChanged(formats[0]);
    }

    /** A format with DRM init data needs a DRM session: it is acquired from the session manager. */
    protected void onInputFormatChanged(Format newFormat) throws ExoPlaybackException {
        if (newFormat.drmInitData == null || drmSession != null) {
            return;
        }
        if (drmSessionManager == null) {
            throw ExoPlaybackException.createForRenderer(new IllegalStateException("Media requires a DrmSessionManager"), getIndex());
        }
        drmSession = drmSessionManager.acquireSession(Looper.myLooper(), newFormat.drmInitData);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (drmSession != null && drmSession.getState() == DrmSession.STATE_ERROR) {
            throw ExoPlaybackException.createForRenderer(drmSession.getError(), getIndex());
        }
    }

    @Override
    public boolean isReady() {
        return drmSession == null || drmSession.getState() == DrmSession.STATE_OPENED_WITH_KEYS;
    }

    /** Whether the renderer handles this top-level type (audio for audio, video for video). */
    protected abstract boolean handlesMimeType(String mimeType);

    /**
     * No decoder runs here, so every format of the renderer's type (audio or video) that a stream
     * hands it counts as handled, with seamless adaptation.
     */
    @Override
    public int supportsFormat(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType == null || !handlesMimeType(mimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        return FORMAT_HANDLED | ADAPTIVE_SEAMLESS;
    }

    /** Reuse rules for a codec on a format change: 0 = no, 1 = with reconfiguration, 3 = as is. */
    protected int canKeepCodec(android.media.MediaCodec codec, MediaCodecInfo codecInfo, Format oldFormat, Format newFormat) {
        if (oldFormat == null || newFormat == null
                || !com.google.android.exoplayer2.util.Util.areEqual(oldFormat.sampleMimeType, newFormat.sampleMimeType)) {
            return 0;
        }
        return codecInfo.adaptive ? 1 : 0;
    }

    static boolean isType(String mimeType, String topLevel) {
        return topLevel.equals("audio") ? MimeTypes.isAudio(mimeType) : MimeTypes.isVideo(mimeType);
    }
}
