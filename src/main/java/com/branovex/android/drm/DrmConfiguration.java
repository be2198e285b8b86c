/*
 * Holds a playback's DRM settings and carries them across process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor walk the same fields in the same order, with DRM
 * schemes sent as ordinals and -1 for null. equals and hashCode cover every field except
 * requestHeaders.
 */
package com.branovex.android.drm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the player gets licences for protected content: the DRM system, the licence server and
 * the request headers, offline licence storage, and per-track-type DRM systems.
 */
public class DrmConfiguration implements Parcelable {

    /** The DRM system id, as a UUID string; null lets the scheme decide. */
    public final String uuid;
    public final String licenseUrl;
    public final DrmScheme scheme;
    public final DrmScheme mode;
    public final boolean persistent;

    /** The DRM systems used for video and for audio tracks. */
    public DrmScheme videoDrm;
    public DrmScheme audioDrm;
    /** Extra headers of every licence request. */
    public Bundle requestHeaders;
    public String customData;
    /** With an offline id, licences are stored and restored under it. */
    public String offlineId;
    public boolean forceL3;
    public boolean keyRotation;
    public boolean playClearSamplesWithoutKeys = true;

    /**
     * videoDrm and audioDrm both start as scheme. Those two fields are not final, so callers may
     * set them apart afterwards.
     */
    public DrmConfiguration(String uuid, String licenseUrl, DrmScheme scheme, DrmScheme mode, boolean persistent) {
        this.uuid = uuid;
        this.licenseUrl = licenseUrl;
        this.scheme = scheme;
        this.mode = mode;
        this.persistent = persistent;
        this.videoDrm = scheme;
        this.audioDrm = scheme;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. DrmTodayConfiguration
     * calls this first and then reads its own fields from the same parcel, so adding a field here
     * shifts every read the subclass makes.
     */
    protected DrmConfiguration(Parcel in) {
        uuid = in.readString();
        licenseUrl = in.readString();
        scheme = readScheme(in);
        mode = readScheme(in);
        persistent = in.readInt() != 0;
        videoDrm = readScheme(in);
        audioDrm = readScheme(in);
        requestHeaders = in.readBundle(getClass().getClassLoader());
        customData = in.readString();
        offlineId = in.readString();
        forceL3 = in.readInt() != 0;
        keyRotation = in.readInt() != 0;
        // The parcelled value replaces the field's default of true.
        playClearSamplesWithoutKeys = in.readInt() != 0;
    }

    /**
     * Maps -1 back to null; any other value indexes DrmScheme.values(). For example, BestAvailable
     * is written as 3 and reads back as BestAvailable only while the enum keeps its declaration
     * order.
     */
    private static DrmScheme readScheme(Parcel in) {
        int ordinal = in.readInt();
        return ordinal < 0 ? null : DrmScheme.values()[ordinal];
    }

    private static void writeScheme(Parcel dest, DrmScheme scheme) {
        dest.writeInt(scheme == null ? -1 : scheme.ordinal());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(licenseUrl);
        writeScheme(dest, scheme);
        writeScheme(dest, mode);
        dest.writeInt(persistent ? 1 : 0);
        writeScheme(dest, videoDrm);
        writeScheme(dest, audioDrm);
        dest.writeBundle(requestHeaders);
        dest.writeString(customData);
        dest.writeString(offlineId);
        dest.writeInt(forceL3 ? 1 : 0);
        dest.writeInt(keyRotation ? 1 : 0);
        dest.writeInt(playClearSamplesWithoutKeys ? 1 : 0);
    }

    /**
     * None of the parcelled fields is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DrmConfiguration> CREATOR = new Creator<DrmConfiguration>() {
        @Override
        public DrmConfiguration createFromParcel(Parcel in) {
            return new DrmConfiguration(in);
        }

        @Override
        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DrmConfiguration that = (DrmConfiguration) o;
        // Enum constants are singletons, so == compares the schemes. requestHeaders takes no part,
        // so two configurations that differ only in their headers are equal.
        return persistent == that.persistent && forceL3 == that.forceL3 && keyRotation == that.keyRotation
                && playClearSamplesWithoutKeys == that.playClearSamplesWithoutKeys
                && java.util.Objects.equals(uuid, that.uuid) && java.util.Objects.equals(licenseUrl, that.licenseUrl)
                && scheme == that.scheme && mode == that.mode && videoDrm == that.videoDrm && audioDrm == that.audioDrm
                && java.util.Objects.equals(customData, that.customData)
                && java.util.Objects.equals(offlineId, that.offlineId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal configurations hash alike.
        return java.util.Objects.hash(uuid, licenseUrl, scheme, mode, persistent, videoDrm, audioDrm, customData,
                offlineId, forceL3, keyRotation, playClearSamplesWithoutKeys);
    }
}
