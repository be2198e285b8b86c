package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's MimeTypes (MIME types). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class MimeTypes {

    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_WEBM = "video/webm";
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String VIDEO_VP9 = "video/x-vnd.on2.vp9";
    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_WEBM = "audio/webm";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_E_AC3 = "audio/eac3";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_TTML = "application/ttml+xml";

    private MimeTypes() {
    }

    public static boolean isAudio(String mimeType) {
        return "audio".equals(getTopLevelType(mimeType));
    }

    public static boolean isVideo(String mimeType) {
        return "video".equals(getTopLevelType(mimeType));
    }

    public static boolean isText(String mimeType) {
        return "text".equals(getTopLevelType(mimeType));
    }

    public static boolean isImage(String mimeType) {
        return "image".equals(getTopLevelType(mimeType));
    }

    private static String getTopLevelType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int slash = mimeType.indexOf('/');
        return slash == -1 ? null : mimeType.substring(0, slash);
    }

    /** The first video sample MIME type among a comma-separated codecs string, or null. */
    public static String getVideoMediaMimeType(String codecs) {
        if (codecs == null) {
            return null;
        }
        for (String codec : codecs.split(",")) {
            String mimeType = getMediaMimeType(codec);
            if (isVideo(mimeType)) {
                return mimeType;
            }
        }
        return null;
    }

    /** The sample MIME type of one RFC 6381 codec string, or null when unknown. */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        codec = codec.trim().toLowerCase(java.util.Locale.ROOT);
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return VIDEO_H264;
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return VIDEO_H265;
        } else if (codec.startsWith("vp9") || codec.startsWith("vp09")) {
            return VIDEO_VP9;
        } else if (codec.startsWith("mp4a")) {
            return AUDIO_AAC;
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return AUDIO_AC3;
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return AUDIO_E_AC3;
        } else if (codec.startsWith("stpp")) {
            return APPLICATION_TTML;
        } else if (codec.startsWith("wvtt")) {
            return TEXT_VTT;
        }
        return null;
    }

    public static int getTrackType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return com.google.android.exoplayer2.C.TRACK_TYPE_UNKNOWN;
        } else if (isAudio(mimeType)) {
            return com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO;
        } else if (isVideo(mimeType)) {
            return com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO;
        } else if (isText(mimeType) || APPLICATION_TTML.equals(mimeType)) {
            return com.google.android.exoplayer2.C.TRACK_TYPE_TEXT;
        }
        return com.google.android.exoplayer2.C.TRACK_TYPE_UNKNOWN;
    }

    public static int getTrackTypeOfCodec(String codec) {
        return getTrackType(getMediaMimeType(codec));
    }
}
