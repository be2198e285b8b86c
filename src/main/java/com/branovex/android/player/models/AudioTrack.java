/*
 * Models one selectable audio track built from an ExoPlayer Format and an optional byte size, with
 * value equality and a display name for menus. getCodecType maps the codecs string to a MIME type
 * through mimeFromCodecs. It reports DtsAudio to the DRM plugin factory for the DTS family and
 * Audio for everything else. toString falls back through label, title, language and codec to
 * produce a non-empty name.
 */
package com.branovex.android.player.models;

import com.branovex.utils.CodecUtils;
import com.branovex.utils.LocaleUtil;
import com.branovex.android.player.DrmPluginFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * Audio track.
 */
public final class AudioTrack extends BaseTrack {
    public final int bitrate;
    public float sampleRate;
    public int channelCount;
    public String codecs;
    public String language;
    public String mimeType;
    public long size;

    /**
     * Starts the numeric fields at -1 to mark them unknown; the public constructor then overwrites
     * them from the Format.
     */
    private AudioTrack(int bitrate) {
        this.bitrate = bitrate;
        this.sampleRate = -1;
        this.channelCount = -1;
        this.size = -1L;
    }

    private String label;

    public String title;
    public String id;

    public AudioTrack(long size, Format format) {
        this(format.bitrate);
        this.label = format.label;
        // Any negative size collapses to -1, the single value that stands for an unknown size.
        this.size = size < 0L ? -1L : size;
        sampleRate = format.sampleRate;
        codecs = format.codecs;
        language = format.language;
        channelCount = format.channelCount;
        mimeType = format.sampleMimeType;
        id = format.id;
    }

    public final DrmPluginFactory.TrackType getCodecType() {
        final String mimeFromCodecs = mimeFromCodecs(codecs);
        // The match ignores case. Codecs with no mapping become audio/x-unknown and therefore
        // yield plain Audio.
        if ("audio/vnd.dts".equalsIgnoreCase(mimeFromCodecs) ||
                "audio/vnd.dts.hd".equalsIgnoreCase(mimeFromCodecs) ||
                "audio/vnd.dts.hd;profile=lbr".equalsIgnoreCase(mimeFromCodecs) ||
                "audio/dts".equalsIgnoreCase(mimeFromCodecs)) {
            return DrmPluginFactory.TrackType.DtsAudio;
        } else {
            return DrmPluginFactory.TrackType.Audio;
        }
    }

    /**
     * Looks the codecs string up in CodecUtils.codecMimeTypes. A missing or empty entry yields
     * "audio/x-unknown", so the result is never null or empty.
     */
    public static String mimeFromCodecs(String codecs) {
        String mime = CodecUtils.codecMimeTypes.get(codecs);
        if (mime == null || mime.isEmpty()) {
            mime = "audio/x-unknown";
        }
        return mime;
    }

    @Override
    public int hashCode() {
        // Folds the base-class hash together with the format fields. Size and label are not
        // included, so tracks that differ only in those can share a hash.
        int result = super.hashCode();
        result = 31 * result + (Integer.valueOf(bitrate).hashCode());
        result = 31 * result + (Float.valueOf(sampleRate).hashCode());
        result = 31 * result + (Integer.valueOf(channelCount).hashCode());
        result = 31 * result + (Integer.valueOf(channelCount).hashCode());
        result = 31 * result + (codecs != null ? codecs.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        // The cast assumes super.equals returned true only for another AudioTrack; otherwise this
        // line throws ClassCastException. Label is not compared.
        AudioTrack that = (AudioTrack) o;

        if (bitrate != that.bitrate) {
            return false;
        }
        if (sampleRate != that.sampleRate) {
            return false;
        }
        if (channelCount != that.channelCount) {
            return false;
        }
        if (size != that.size) {
            return false;
        }
        if (!Util.areEqual(codecs, that.codecs)) {
            return false;
        }
        if (!Util.areEqual(language, that.language)) {
            return false;
        }
        if (!Util.areEqual(mimeType, that.mimeType)) {
            return false;
        }
        if (!Util.areEqual(title, that.title)) {
            return false;
        }
        return Util.areEqual(id, that.id);

    }

    @Override
    public String toString() {
        // Picks the first non-empty value among label, title, language display name and codec
        // name, ending at "Default". The language name uses displayLocale, or the JVM default
        // locale when displayLocale is null.
        String displayText = label;
        if (displayText == null || displayText.isEmpty()) {
            displayText = title;
        }

        if (displayText == null || displayText.isEmpty()) {
            // A non-null language always takes priority over the codec name. If its display name
            // comes out empty, the result becomes "Default" without trying the codec.
            if (language != null) {
                Locale locale = LocaleUtil.forLanguage(language);
                if (displayLocale == null) {
                    displayText = locale.getDisplayLanguage();
                } else {
                    displayText = locale.getDisplayLanguage(displayLocale);
                }
            } else {
                displayText = CodecUtils.getCodecName(codecs);
            }
        }

        if (displayText == null || displayText.isEmpty()) {
            displayText = "Default";
        }
        return displayText;
    }
}
