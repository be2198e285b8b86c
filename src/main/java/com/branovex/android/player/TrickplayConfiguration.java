/*
 * Holds trickplay settings (mode, playback rate, frame count, video quality and three flags) and
 * moves them across Parcel boundaries. A new instance uses decoder mode, rate 2.0, no quality,
 * overlay shown and the other flags off. The mode is parcelled as mode minus 1 and read back as an
 * index into Mode.values(), which holds while the constants run consecutively from 1. equals and
 * hashCode use the same seven fields the parcel carries.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.util.Util;

public final class TrickplayConfiguration implements Parcelable {

    static final int DEFAULT_MODE;

    public int mode;
    public float playbackRate;
    public int  frameCount;
    public VideoTrackQuality quality;
    public boolean seekEnabled;
    public boolean enabled;
    public boolean showOverlay;

    static {
        // DECODER, value 1, is the mode a new instance starts with.
        DEFAULT_MODE = TrickplayConfiguration.Mode.DECODER;
    }

    static final VideoTrackQuality DEFAULT_QUALITY = null;

    public static final Creator<TrickplayConfiguration> CREATOR = new Creator<TrickplayConfiguration>() {
        public TrickplayConfiguration createFromParcel(Parcel in) {
            return new TrickplayConfiguration(in);
        }

        public TrickplayConfiguration[] newArray(int size) {
            return new TrickplayConfiguration[size];
        }
    };

    public TrickplayConfiguration() {
        this(DEFAULT_MODE, DEFAULT_QUALITY);
    }

    private TrickplayConfiguration(int mode, VideoTrackQuality quality) {
        this.mode = mode;
        this.playbackRate = 2.0F;
        this.seekEnabled = false;
        this.enabled = false;
        this.showOverlay = true;
        this.frameCount = 0;
        this.quality = quality;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected TrickplayConfiguration(Parcel in) {
        // The stored index maps back to the mode: DECODER 1 is written as 0 and values()[0] gives
        // 1; any index outside 0..1 throws ArrayIndexOutOfBoundsException here.
        this.mode = TrickplayConfiguration.Mode.values()[in.readInt()];
        this.playbackRate = in.readFloat();
        this.seekEnabled = in.readByte() != 0;
        this.quality = in.readParcelable(VideoTrackQuality.class.getClassLoader());
        this.frameCount = in.readInt();
        this.enabled = in.readByte() != 0;
        this.showOverlay = in.readByte() != 0;
    }

    /**
     * Trickplay modes as int constants; a mode is parcelled as its index in {@link #values()}
     */
    public static final class Mode {
        public static final int DECODER = 1;
        public static final int SEEK = 2;
        private static final int[] VALUES = new int[]{DECODER, SEEK};

        public static int[] values() {
            // A copy is returned, so callers cannot change the table used for parcel reads.
            return VALUES.clone();
        }

        protected Mode() {
        }
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode - 1);
        dest.writeFloat(playbackRate);
        dest.writeByte((byte) (seekEnabled ? 1 : 0));
        dest.writeParcelable(quality, flags);
        dest.writeInt(frameCount);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (showOverlay ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Hashes mode minus 1; this shift is the same for every instance, so equal modes still
        // give equal hashes.
        result = 31 * result + Integer.valueOf(mode - 1).hashCode();
        result = 31 * result + Float.valueOf(playbackRate).hashCode();
        result = 31 * result + Boolean.valueOf(seekEnabled).hashCode();
        result = 31 * result + (quality != null ? quality.hashCode() : 0);
        result = 31 * result + Integer.valueOf(frameCount).hashCode();
        result = 31 * result + Boolean.valueOf(enabled).hashCode();
        result = 31 * result + Boolean.valueOf(showOverlay).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrickplayConfiguration that = (TrickplayConfiguration) o;

        if (mode != that.mode) return false;
        if (!(playbackRate == that.playbackRate)) return false;
        if (seekEnabled != that.seekEnabled) return false;
        // Util.areEqual treats two null qualities as equal.
        if (!Util.areEqual(quality, that.quality)) return false;
        if (frameCount != that.frameCount) return false;
        if (enabled != that.enabled) return false;
        return showOverlay == that.showOverlay;
    }
}
