package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2's MediaCodecUtil (decoder queries). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class MediaCodecUtil {

    /** A failure to list the decoders. */
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private static final String RAW_DECODER_NAME = "OMX.google.raw.decoder";

    private MediaCodecUtil() {
    }

    public static MediaCodecInfo getPassthroughDecoderInfo() throws DecoderQueryException {
        return MediaCodecInfo.newPassthroughInstance(RAW_DECODER_NAME);
    }

    /** The first decoder for the MIME type, or null. */
    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        java.util.List<MediaCodecInfo> infos = getDecoderInfos(mimeType, secure);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** The platform decoders for the MIME type; with secure, only those that play secure content. */
    public static java.util.List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure)
            throws DecoderQueryException {
        java.util.List<MediaCodecInfo> result = new java.util.ArrayList<>();
        try {
            android.media.MediaCodecList list = new android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS);
            for (android.media.MediaCodecInfo codecInfo : list.getCodecInfos()) {
                if (codecInfo.isEncoder()) {
                    continue;
                }
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        android.media.MediaCodecInfo.CodecCapabilities capabilities =
                                codecInfo.getCapabilitiesForType(type);
                        MediaCodecInfo info = MediaCodecInfo.newInstance(codecInfo.getName(), mimeType, capabilities,
                                false, false);
                        if (!secure || info.secure) {
                            result.add(info);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return result;
    }
}
