/*
 * Represents one video quality of a track group, copied from an ExoPlayer Format.
 * PlayerModel.findVideoTrack matches these qualities against Formats the player switches to. A
 * quality can be turned back into a video Format, sorted by bitrate, compared by value and sent
 * through an Android Parcel.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

public class VideoTrackQuality implements Parcelable, Comparable {

    public int bitrate;
    public int width;
    public int height;
    public float frameRate;
    /**
     * Package-private; PlayerModel reads it directly when matching Formats.
     */
    float maxPlayoutRate;
    public String codecs;
    public String mimeType;
    private String id;
    private String label;
    public int flags;
    public int priority;
    public int group;

    /**
     * Uses -1 to mark width, height, both rates, group, priority and flags as unknown until they
     * are set.
     */
    private VideoTrackQuality(int bitrate) {
        this.bitrate = bitrate;
        this.width = -1;
        this.height = -1;
        this.frameRate = -1;
        this.maxPlayoutRate = -1;
        this.group = -1;
        this.priority = -1;
        this.flags = -1;
    }

    /**
     * Reads the fields in writeToParcel's order. The id is not part of the Parcel, so it comes
     * back as null.
     */
    protected VideoTrackQuality(Parcel in) {
        bitrate = in.readInt();
        width = in.readInt();
        height = in.readInt();
        frameRate = in.readFloat();
        maxPlayoutRate = in.readFloat();
        codecs = in.readString();
        mimeType = in.readString();
        label = in.readString();
        flags = in.readInt();
        priority = in.readInt();
        group = in.readInt();
    }

    public VideoTrackQuality(Format format) {
        this(format.bitrate);
        label = format.label;
        id = format.id;
        width = format.width;
        height = format.height;
        codecs = format.codecs;
        frameRate = format.frameRate;
        maxPlayoutRate = format.maxPlayoutRate;
        mimeType = format.sampleMimeType;
    }

    public final Format createFormat() {
        // Only the MIME type, codecs, bitrate, width, height and frame rate carry over. The id is
        // empty, and the label, maxPlayoutRate, flags, priority and group are not part of the
        // result.
        return Format.createVideoSampleFormat("", mimeType, codecs, bitrate, Format.NO_VALUE, width, height, frameRate, null, Format.NO_VALUE, -1.0F, null, Format.NO_VALUE, null, null);
    }

    @Override
    public int compareTo(Object obj) {
        VideoTrackQuality other = (VideoTrackQuality) obj;
        // Subtraction puts higher bitrates first, so sorting gives descending bitrate. For
        // example, with this at 3000000 and other at 1000000, the result is -2000000, which places
        // this quality ahead.
        return other.bitrate - this.bitrate;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. Label, flags, priority and group are
        // excluded from both, so qualities that differ only in those count as equal.
        int result = 0;
        result = 31 * result + (Integer.valueOf(bitrate).hashCode());
        result = 31 * result + (Integer.valueOf(width).hashCode());
        result = 31 * result + (Integer.valueOf(height).hashCode());
        result = 31 * result + (Float.valueOf(frameRate).hashCode());
        result = 31 * result + (Float.valueOf(maxPlayoutRate).hashCode());
        result = 31 * result + (codecs != null ? codecs.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VideoTrackQuality that = (VideoTrackQuality) o;

        if (bitrate != that.bitrate)
            return false;
        if (width != that.width)
            return false;
        if (height != that.height)
            return false;
        if (frameRate != that.frameRate)
            return false;
        if (maxPlayoutRate != that.maxPlayoutRate)
            return false;
        if (!Util.areEqual(codecs, that.codecs))
            return false;
        if (!Util.areEqual(mimeType, that.mimeType))
            return false;
        return Util.areEqual(id, that.id);

    }

    @Override
    public String toString() {
        return "VideoTrackQuality {bitrate = " + bitrate + "width = " + width + ", height = " + height + ", frameRate = " + frameRate + ", frameRate = " +
                maxPlayoutRate + ", codecs = " + codecs + ", mimeType = " + mimeType + ", id = " + id + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field for field.
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeInt(bitrate);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(frameRate);
        dest.writeFloat(maxPlayoutRate);
        dest.writeString(codecs);
        dest.writeString(mimeType);
        dest.writeString(label);
        dest.writeInt(this.flags);
        dest.writeInt(priority);
        dest.writeInt(group);
    }

    public static final Parcelable.Creator<VideoTrackQuality> CREATOR = new Parcelable.Creator<VideoTrackQuality>() {
        @Override
        public VideoTrackQuality createFromParcel(Parcel in) {
            return new VideoTrackQuality(in);
        }

        @Override
        public VideoTrackQuality[] newArray(int size) {
            return new VideoTrackQuality[size];
        }
    };

}
