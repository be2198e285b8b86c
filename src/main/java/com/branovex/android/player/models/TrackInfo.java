package com.branovex.android.player.models;

import com.branovex.utils.LocaleUtil;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * Represents a track.
 */
public final class TrackInfo extends BaseTrack {

    /**
     * Left null by the no-argument constructor, so toString checks it before reading the label.
     */
    public final Format format;

    public boolean selected;

    /** Attribute of {@link Format#language}. */
    public String language;

    /**
     * Leaves format null; the other fields are meant to be assigned directly.
     */
    public TrackInfo() {
        this.format = null;
    }

    /**
     * format must be non-null. Its id, sample MIME type and language are copied into the public
     * fields, which can later differ from the format.
     */
    public TrackInfo(Format format) {
        this.format = format;
        this.trackId = format.id;
        this.mimeType = format.sampleMimeType;
        this.language = format.language;
    }

    /** Optional {@link Format#sampleMimeType}. */
    public String mimeType;

    /** Display name of the track. */
    public String name;

    /** Attribute of {@link Format#id}. */
    public String trackId;

    /** Role of the track. */
    public String role;

    /**
     * Leaves out format, so two tracks with equal fields but different Format objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Boolean.valueOf(selected).hashCode();
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (trackId != null ? trackId.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals already rejects null and other classes, so the cast below cannot throw.
        if(!super.equals(obj)) {
            return false;
        }
        final TrackInfo other = (TrackInfo) obj;
        if(selected != other.selected) {
            return false;
        } else if(!Util.areEqual(language, other.language)) {
            return false;
        } else if(!Util.areEqual(mimeType, other.mimeType)) {
            return false;
        } else if(!Util.areEqual(name, other.name)) {
            return false;
        } else if(!Util.areEqual(trackId, other.trackId)) {
            return false;
        } else if(!Util.areEqual(role, other.role)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Order:
        // 1. ExoPlayer Format.label
        // 2. name
        // 3. Formatted Format.language
        // 4. Unknown
        if (format != null && format.label != null && !format.label.isEmpty()) {
            // First try to return the source label
            return format.label;
        } else if (name != null && !name.isEmpty()) {
            // Then give preference to the name field
            return name;
        } if (language != null) {
            // If neither Format.label nor name are set, then use the display name of the language
            final Locale locale = LocaleUtil.forLanguage(language);
            // displayLocale is shared by every track. When it is null, the device default locale
            // names the language.
            if(displayLocale == null){
                return locale.getDisplayLanguage();
            } else {
                return locale.getDisplayLanguage(displayLocale);
            }
        } else {
            // If neither Format.label, name or Format.language exist we cannot provide anything...
            // Just say unknown..
            return "Unknown";
        }
    }
}
