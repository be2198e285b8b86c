package com.branovex.utils;

import android.media.AudioFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Audio codec tables of the SDK: the MIME type of an RFC 6381 codecs string, the display name
 * of a codec, the platform encoding of a passthrough MIME type, and the MIME types the SDK plays
 * without a platform decoder check.
 */
public final class CodecUtils {

    /** Codecs string to sample MIME type. */
    public static final Map<String, String> codecMimeTypes;

    /** Sample MIME types taken as playable. */
    public static final Set<String> supportedMimeTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "audio/mp4a-latm", "audio/ac3", "audio/eac3", "audio/eac3-joc", "audio/true-hd", "audio/vnd.dts",
            "audio/vnd.dts.hd", "audio/opus", "audio/vorbis", "audio/mpeg")));

    private static final Map<String, String> codecNames;

    static {
        Map<String, String> mimeTypes = new HashMap<>();
        mimeTypes.put("mp4a.40.2", "audio/mp4a-latm");
        mimeTypes.put("mp4a.40.5", "audio/mp4a-latm");
        mimeTypes.put("mp4a.40.29", "audio/mp4a-latm");
        mimeTypes.put("mp4a.40.34", "audio/mpeg");
        mimeTypes.put("mp4a.6b", "audio/mpeg");
        mimeTypes.put("ac-3", "audio/ac3");
        mimeTypes.put("ec-3", "audio/eac3");
        mimeTypes.put("ec+3", "audio/eac3-joc");
        mimeTypes.put("mlpa", "audio/true-hd");
        mimeTypes.put("dtsc", "audio/vnd.dts");
        mimeTypes.put("dtse", "audio/vnd.dts.hd");
        mimeTypes.put("dtsh", "audio/vnd.dts.hd");
        mimeTypes.put("dtsl", "audio/vnd.dts.hd");
        mimeTypes.put("opus", "audio/opus");
        mimeTypes.put("vorbis", "audio/vorbis");
        codecMimeTypes = Collections.unmodifiableMap(mimeTypes);

        Map<String, String> names = new HashMap<>();
        names.put("mp4a.40.2", "AAC");
        names.put("mp4a.40.5", "HE-AAC");
        names.put("mp4a.40.29", "HE-AACv2");
        names.put("mp4a.40.34", "MP3");
        names.put("mp4a.6b", "MP3");
        names.put("ac-3", "Dolby Digital");
        names.put("ec-3", "Dolby Digital Plus");
        names.put("ec+3", "Dolby Atmos");
        names.put("mlpa", "Dolby TrueHD");
        names.put("dtsc", "DTS");
        names.put("dtse", "DTS Express");
        names.put("dtsh", "DTS-HD");
        names.put("dtsl", "DTS-HD Master Audio");
        names.put("opus", "Opus");
        names.put("vorbis", "Vorbis");
        codecNames = Collections.unmodifiableMap(names);
    }

    private CodecUtils() {
    }

    /** A display name for the codecs string: the known name, else the string itself. */
    public static String getCodecName(String codecs) {
        if (codecs == null) {
            return null;
        }
        String name = codecNames.get(codecs);
        return name != null ? name : codecs;
    }

    /** The platform encoding of a passthrough MIME type, or AudioFormat.ENCODING_INVALID. */
    public static int getEncoding(String mimeType) {
        if (mimeType == null) {
            return AudioFormat.ENCODING_INVALID;
        }
        switch (mimeType) {
            case "audio/ac3":
                return AudioFormat.ENCODING_AC3;
            case "audio/eac3":
                return AudioFormat.ENCODING_E_AC3;
            case "audio/eac3-joc":
                return AudioFormat.ENCODING_E_AC3_JOC;
            case "audio/true-hd":
                return AudioFormat.ENCODING_DOLBY_TRUEHD;
            case "audio/vnd.dts":
                return AudioFormat.ENCODING_DTS;
            case "audio/vnd.dts.hd":
                return AudioFormat.ENCODING_DTS_HD;
            default:
                return AudioFormat.ENCODING_INVALID;
        }
    }
}
