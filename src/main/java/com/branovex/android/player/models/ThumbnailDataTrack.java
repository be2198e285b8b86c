/*
 * Describes a thumbnail track: image size, byte offsets, timing, tile grid and file size, plus an
 * optional DASH multi-segment representation. It can be written to and read from an Android
 * Parcel. It is either filled field by field after the no-argument constructor or seeded from an
 * ExoPlayer Format, which supplies only width, height and bitrate.
 */
package com.branovex.android.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

public class ThumbnailDataTrack implements Parcelable {

    public long startTime;
    public int width;
    private int height;
    public long startOffset;
    public long endOffset;
    private int bitrate;
    public long duration;
    public String sourceId;
    public long fileSize;
    private int segmentCount;
    public int rows;
    public int columns;
    /**
     * Not written to the Parcel, so a track read back from a Parcel has this set to null.
     */
    public Representation.MultiSegmentRepresentation representation;
    public boolean hasTiles;
    /**
     * Tracks start enabled and not marked as the default track.
     */
    private boolean enabled = true;
    private boolean defaultTrack = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each boolean is carried as
     * one byte, where any nonzero value means true.
     */
    protected ThumbnailDataTrack(Parcel in) {
        startTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        startOffset = in.readLong();
        endOffset = in.readLong();
        bitrate = in.readInt();
        duration = in.readLong();
        sourceId = in.readString();
        fileSize = in.readLong();
        segmentCount = in.readInt();
        rows = in.readInt();
        columns = in.readInt();
        enabled = in.readByte() != 0;
        defaultTrack = in.readByte() != 0;
        hasTiles = in.readByte() != 0;
    }

    public ThumbnailDataTrack() {

    }

    /**
     * Sets only width, height and bitrate; every other field keeps its default of zero, null or
     * false, apart from enabled, which is true.
     */
    public ThumbnailDataTrack(Format thumbnailFormat) {
        this();

        this.width = thumbnailFormat.width;
        this.height = thumbnailFormat.height;
        this.bitrate = thumbnailFormat.bitrate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(startOffset);
        dest.writeLong(endOffset);
        dest.writeInt(bitrate);
        dest.writeLong(duration);
        dest.writeString(sourceId);
        dest.writeLong(fileSize);
        dest.writeInt(segmentCount);
        dest.writeInt(rows);
        dest.writeInt(columns);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (defaultTrack ? 1 : 0));
        dest.writeByte((byte) (hasTiles ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ThumbnailDataTrack> CREATOR = new Parcelable.Creator<ThumbnailDataTrack>() {
        @Override
        public ThumbnailDataTrack createFromParcel(Parcel in) {
            return new ThumbnailDataTrack(in);
        }

        @Override
        public ThumbnailDataTrack[] newArray(int size) {
            return new ThumbnailDataTrack[size];
        }
    };
}
