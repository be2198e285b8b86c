/*
 * A media format built through the static factories and parcelled through CREATOR; it holds far
 * fewer fields than ExoPlayer's Format.
 */
package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Format (a media format). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class Format implements android.os.Parcelable {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;
    public final String language;
    public final int accessibilityChannel;
    public final java.util.List<byte[]> initializationData;
    public final com.google.android.exoplayer2.drm.DrmInitData drmInitData;
    public final com.google.android.exoplayer2.metadata.Metadata metadata;
    /** The highest playback speed the format is meant for; -1 when not limited. */
    public final float maxPlayoutRate = -1;

    private Format(String id, String label, String containerMimeType, String sampleMimeType, String codecs,
                   int bitrate, int maxInputSize, int width, int height, float frameRate, int rotationDegrees,
                   float pixelWidthHeightRatio, int channelCount, int sampleRate, int selectionFlags,
                   String language, int accessibilityChannel, java.util.List<byte[]> initializationData,
                   com.google.android.exoplayer2.drm.DrmInitData drmInitData,
                   com.google.android.exoplayer2.metadata.Metadata metadata) {
        this.id = id;
        this.label = label;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        // Kept as given: ExoPlayer's Format turns a NO_VALUE rotation into 0 and a NO_VALUE pixel
        // ratio into 1, while here the short video factory leaves both at -1.
        this.rotationDegrees = rotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.accessibilityChannel = accessibilityChannel;
        this.initializationData = initializationData == null
                ? java.util.Collections.<byte[]>emptyList() : initializationData;
        this.drmInitData = drmInitData;
        this.metadata = metadata;
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int maxInputSize, int width, int height, float frameRate, java.util.List<byte[]> initializationData,
            com.google.android.exoplayer2.drm.DrmInitData drmInitData) {
        return createVideoSampleFormat(id, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                initializationData, NO_VALUE, NO_VALUE, null, NO_VALUE, null, drmInitData);
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int maxInputSize, int width, int height, float frameRate, java.util.List<byte[]> initializationData,
            int rotationDegrees, float pixelWidthHeightRatio, byte[] projectionData, int stereoMode,
            Object colorInfo, com.google.android.exoplayer2.drm.DrmInitData drmInitData) {
        // projectionData, stereoMode and colorInfo are dropped here, while ExoPlayer's Format
        // stores them.
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                rotationDegrees, pixelWidthHeightRatio, NO_VALUE, NO_VALUE, 0, null, NO_VALUE,
                initializationData, drmInitData, null);
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int maxInputSize, int channelCount, int sampleRate, java.util.List<byte[]> initializationData,
            com.google.android.exoplayer2.drm.DrmInitData drmInitData, int selectionFlags, String language) {
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, maxInputSize, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE, channelCount, sampleRate, selectionFlags, language, NO_VALUE,
                initializationData, drmInitData, null);
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int selectionFlags, String language, int accessibilityChannel,
            com.google.android.exoplayer2.drm.DrmInitData drmInitData) {
        return new Format(id, null, null, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, selectionFlags, language, accessibilityChannel,
                null, drmInitData, null);
    }

    public static Format createContainerFormat(String id, String label, String containerMimeType,
            String sampleMimeType, String codecs, int bitrate, int selectionFlags, String language) {
        return new Format(id, label, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, selectionFlags, language, NO_VALUE,
                null, null, null);
    }

    /** Width times height, or NO_VALUE when either is unknown. */
    public int getPixelCount() {
        return width == NO_VALUE || height == NO_VALUE ? NO_VALUE : width * height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Format other = (Format) obj;
        // Ignores rotationDegrees, pixelWidthHeightRatio and initializationData, which ExoPlayer's
        // Format compares, so formats that differ only there are equal here.
        return bitrate == other.bitrate && maxInputSize == other.maxInputSize && width == other.width
                && height == other.height && Float.compare(frameRate, other.frameRate) == 0
                && channelCount == other.channelCount && sampleRate == other.sampleRate
                && selectionFlags == other.selectionFlags && accessibilityChannel == other.accessibilityChannel
                && java.util.Objects.equals(id, other.id) && java.util.Objects.equals(label, other.label)
                && java.util.Objects.equals(containerMimeType, other.containerMimeType)
                && java.util.Objects.equals(sampleMimeType, other.sampleMimeType)
                && java.util.Objects.equals(codecs, other.codecs)
                && java.util.Objects.equals(language, other.language)
                && java.util.Objects.equals(drmInitData, other.drmInitData)
                && java.util.Objects.equals(metadata, other.metadata);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, label, containerMimeType, sampleMimeType, codecs, bitrate, width, height,
                channelCount, sampleRate, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs
                + ", " + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], ["
                + channelCount + ", " + sampleRate + "])";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the fields; initialization data, DRM init data and metadata are not carried. */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(containerMimeType);
        dest.writeString(sampleMimeType);
        dest.writeString(codecs);
        dest.writeInt(bitrate);
        dest.writeInt(maxInputSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(frameRate);
        dest.writeInt(rotationDegrees);
        dest.writeFloat(pixelWidthHeightRatio);
        dest.writeInt(channelCount);
        dest.writeInt(sampleRate);
        dest.writeInt(selectionFlags);
        dest.writeString(language);
        dest.writeInt(accessibilityChannel);
    }

    public static final android.os.Parcelable.Creator<Format> CREATOR = new android.os.Parcelable.Creator<Format>() {
        @Override
        public Format createFromParcel(android.os.Parcel in) {
            // Passes null for initialization data, DRM init data and metadata, so an unparcelled
            // Format has an empty list and null for the other two, unlike ExoPlayer's, which reads
            // them back.
            return new Format(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readFloat(), in.readInt(),
                    in.readFloat(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readInt(),
                    null, null, null);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };
}
