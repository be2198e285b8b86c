package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2's MediaCodecSelector (chooses decoders). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MediaCodecSelector {

    /** The decoders of the platform, the first that takes the type. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
        @Override
        public java.util.List<MediaCodecInfo> getDecoderInfos(String mimeType, String codecs, boolean requiresSecureDecoder)
                throws MediaCodecUtil.DecoderQueryException {
            return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder);
        }

        @Override
        public MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
            return MediaCodecUtil.getPassthroughDecoderInfo();
        }
    };

    java.util.List<MediaCodecInfo> getDecoderInfos(String mimeType, String codecs, boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException;

    MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException;
}
