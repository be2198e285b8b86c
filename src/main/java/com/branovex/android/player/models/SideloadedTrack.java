/*
 * Describes an extra subtitle or thumbnail track fetched from its own URL, as an immutable
 * Parcelable value with field-by-field equality. Instances come either from the public
 * constructor, which rejects a null type or URL, or from a builder. SubtitleBuilder and
 * ThumbnailBuilder set the fields specific to their kind and choose the track type in createTrack.
 * writeToParcel and the Parcel constructor use the same field order and must change together.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.util.Util;

/**
 * This class represents a side-loaded track which was not part of the media manifest but can be loaded by the player
 * at runtime.
 */
public class SideloadedTrack implements Parcelable {

    public enum TrackType {
        SUBTITLE,
        THUMBNAIL
    }

    public final TrackType type;
    public final String url;
    public final String name;
    public final long startTime;
    public final long endTime;
    public final long duration;
    public final String mimeType;
    public final String language;
    public final String label;

    /**
     * Only type and url are checked. Every other value is stored as given, including the -1 time
     * fields that subtitles use.
     */
    public SideloadedTrack(TrackType type, String url, String name, long startTime, long endTime, long duration, String mimeType, String language, String label) {
        if (type == null) {
            throw new IllegalArgumentException("Track type can't be null");
        }
        this.type = type;

        if (url == null) {
            throw new IllegalArgumentException("Url can't be null");
        }
        this.url = url;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.mimeType = mimeType;
        this.language = language;
        this.label = label;
    }

    protected SideloadedTrack(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; the enum is carried as
        // a Serializable. The constructor's null checks are not repeated here.
        type = (TrackType) in.readSerializable();
        url = in.readString();
        name = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        mimeType = in.readString();
        language = in.readString();
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeString(mimeType);
        dest.writeString(language);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<SideloadedTrack> CREATOR = new Parcelable.Creator<SideloadedTrack>() {
        @Override
        public SideloadedTrack createFromParcel(Parcel in) {
            return new SideloadedTrack(in);
        }

        @Override
        public SideloadedTrack[] newArray(int size) {
            return new SideloadedTrack[size];
        }
    };

    @Override
    public int hashCode() {
        int result = 0;
        // Hashes the enum by its ordinal, which gives the same value in every run, unlike the
        // identity-based Enum.hashCode.
        result = 31 * result + (Integer.valueOf(type.ordinal()).hashCode());
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (Long.valueOf(startTime).hashCode());
        result = 31 * result + (Long.valueOf(endTime).hashCode());
        result = 31 * result + (Long.valueOf(duration).hashCode());
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SideloadedTrack that = (SideloadedTrack) o;

        // Enum constants are singletons, so == is enough to compare the track type.
        if (type != that.type) {
            return false;
        }
        if (!Util.areEqual(url, that.url)) {
            return false;
        }
        if (!Util.areEqual(name, that.name)) {
            return false;
        }
        if (startTime != that.startTime) {
            return false;
        }
        if (endTime != that.endTime) {
            return false;
        }
        if (duration != that.duration) {
            return false;
        }
        if (!Util.areEqual(mimeType, that.mimeType)) {
            return false;
        }

        if (!Util.areEqual(language, that.language)) {
            return false;
        }

        return Util.areEqual(label, that.label);
    }

    /**
     * Self-typed builder: T is the concrete subclass, so the chained setters return it. The
     * private constructor means only classes nested in SideloadedTrack can extend it.
     */
    public static abstract class Builder<T extends Builder> {

        private Builder() {
        }

        /**
         * Set the url to the sideloaded track
         *
         * @param url Url to the sideloaded track, never null
         * @return builder instance
         */
        @SuppressWarnings("unchecked")
        public final T setUrl(String url) {
            // Only SubtitleBuilder and ThumbnailBuilder get the builder back for chaining; any
            // other subclass receives null.
            this.url = url;

            if (this instanceof SubtitleBuilder) {
                return (T) this;
            }

            if (this instanceof ThumbnailBuilder) {
                return (T) this;
            }

            return null;
        }

        /**
         * Set the name of the track.
         *
         * @param name Name of the track
         * @return builder instance
         */
        @SuppressWarnings("unchecked")
        public final T setName(String name) {
            this.name = name;

            return (T) this;
        }

        /**
         * Create the {@link SideloadedTrack} instance
         */
        public final SideloadedTrack build() {
            // The subclass's createTrack fixes the track type. A url that was never set surfaces
            // here as an IllegalArgumentException from the SideloadedTrack constructor.
            return createTrack();
        }

        /**
         * Create a new instance of {@link SideloadedTrack} with the respective parameters
         *
         * @return instance of {@link SideloadedTrack}
         */
        protected abstract SideloadedTrack createTrack();

        /**
         * Shared by both builders and handed to the track by createTrack. Both start as null.
         */
        protected String url;
        protected String name;
    }

    /**
     * Builder for creating a text track instance
     */
    public static final class SubtitleBuilder extends Builder<SubtitleBuilder> {

        /**
         * These fields are public. Only mimeType has a chained setter, so language and label are
         * assigned directly.
         */
        public String mimeType;
        public String language;

        /**
         * Track label
         */
        public String label;

        public SubtitleBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        @Override
        protected SideloadedTrack createTrack() {
            // Subtitles carry no timing, so start time, end time and duration are passed as -1.
            return new SideloadedTrack(TrackType.SUBTITLE, url, name, -1, -1, -1, mimeType, language, label);
        }
    }

    /**
     * Builder for creating a thumbnail track instance
     */
    public static final class ThumbnailBuilder extends Builder<ThumbnailBuilder> {

        /**
         * Copied into the built track by createTrack.
         */
        public long startTime;
        public long endTime;
        /** The thumbnail grid's rows and width and the thumbnail file's size, as the thumbnail data gives them. */
        public int rows;
        public int width;
        public long fileSize;

        /**
         * Duration of the thumbnail track
         */
        private long duration;

        @Override
        protected SideloadedTrack createTrack() {
            // Thumbnail tracks carry no MIME type, language or label, so those fields are null.
            return new SideloadedTrack(TrackType.THUMBNAIL, url, name, startTime, endTime, duration, null, null, null);
        }
    }
}
