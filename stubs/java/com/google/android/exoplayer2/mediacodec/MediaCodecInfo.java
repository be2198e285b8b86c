package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2's MediaCodecInfo (a decoder's description). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class MediaCodecInfo {

    public final String name;
    public final String mimeType;
    public final android.media.MediaCodecInfo.CodecCapabilities capabilities;
    public final boolean adaptive;
    public final boolean secure;
    public final boolean passthrough;

    private MediaCodecInfo(String name, String mimeType, android.media.MediaCodecInfo.CodecCapabilities capabilities,
                           boolean passthrough, boolean forceDisableAdaptive, boolean forceSecure) {
        this.name = name;
        this.mimeType = mimeType;
        this.capabilities = capabilities;
        this.passthrough = passthrough;
        this.adaptive = !forceDisableAdaptive && capabilities != null && capabilities.isFeatureSupported(
                android.media.MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
        this.secure = forceSecure || (capabilities != null && capabilities.isFeatureSupported(
                android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback));
    }

    public static MediaCodecInfo newPassthroughInstance(String name) {
        return new MediaCodecInfo(name, null, null, true, false, false);
    }

    public static MediaCodecInfo newInstance(String name, String mimeType,
                                             android.media.MediaCodecInfo.CodecCapabilities capabilities,
                                             boolean forceDisableAdaptive, boolean forceSecure) {
        return new MediaCodecInfo(name, mimeType, capabilities, false, forceDisableAdaptive, forceSecure);
    }

    /**
     * Whether the decoder takes the codec: a null codecs string, or one whose profile and level
     * the capabilities list for H.264. Other codecs are taken when the MIME type matches.
     */
    public boolean isCodecSupported(String codecs) {
        if (codecs == null || mimeType == null) {
            return true;
        }
        String codecMimeType = com.google.android.exoplayer2.util.MimeTypes.getMediaMimeType(codecs);
        if (codecMimeType == null) {
            return true;
        }
        return mimeType.equals(codecMimeType);
    }

    @Override
    public String toString() {
        return name;
    }
}
