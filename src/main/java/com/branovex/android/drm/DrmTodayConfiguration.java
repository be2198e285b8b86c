/*
 * Extends the base DRM settings with the asset, user session, token, variant and merchant of a
 * DRMtoday licence. A Builder collects the values and the private constructor copies them. It
 * passes no DRM system id, uses the builder's scheme as both scheme and mode, and uses its offline
 * flag as the persistence flag. It also derives the licence content id. Parcelling appends the
 * subclass fields after the base fields, and equality first defers to the base class.
 */
package com.branovex.android.drm;

import android.os.Parcel;

/**
 * A DRMtoday licence: the asset, variant and merchant the licence is for, and the user's
 * session and token.
 */
public final class DrmTodayConfiguration extends DrmConfiguration {

    /** Collects the settings; offline, customData and keySetId are optional. */
    public static final class Builder {
        final String assetId;
        final String sessionId;
        final String token;
        final String variant;
        final String merchant;
        final DrmScheme scheme;
        public boolean offline;
        public String customData;
        public byte[] keySetId;
        public String licenseUrl;
        /**
         * The licence's content id; when null it is made from the asset and variant. A download
         * sets it to its own id, under which its offline licence is stored.
         */
        public String contentId;

        public Builder(String assetId, String sessionId, String token, String variant, String merchant,
                       DrmScheme scheme) {
            this.assetId = assetId;
            this.sessionId = sessionId;
            this.token = token;
            this.variant = variant;
            this.merchant = merchant;
            this.scheme = scheme;
        }

        public DrmTodayConfiguration build() {
            return new DrmTodayConfiguration(this);
        }
    }

    public final String assetId;
    public final String sessionId;
    public final String token;
    public final String variant;
    public final String merchant;
    public boolean offline;
    public byte[] keySetId;
    /** Used without the scheme's proxy path when set. */
    public boolean useFullLicenseUrl;

    /** The content id of the licence: the asset, and the variant when there is one. */
    public final String contentId;

    private DrmTodayConfiguration(Builder builder) {
        // uuid is passed as null, so the scheme decides the DRM system; offline becomes the base
        // persistent flag.
        super(null, builder.licenseUrl, builder.scheme, builder.scheme, builder.offline);
        this.assetId = builder.assetId;
        this.sessionId = builder.sessionId;
        this.token = builder.token;
        this.variant = builder.variant;
        this.merchant = builder.merchant;
        this.offline = builder.offline;
        this.customData = builder.customData;
        this.keySetId = builder.keySetId;
        // Example: asset "a1" with variant "hd" gives "a1_hd". With a null or empty variant it is
        // "a1". A contentId set on the builder is taken unchanged.
        this.contentId = builder.contentId != null ? builder.contentId
                : variant == null || variant.isEmpty() ? assetId : assetId + "_" + variant;
        // offlineId is set only from the explicit builder contentId, not the derived one, so
        // without it the base offlineId stays null.
        this.offlineId = builder.contentId;
    }

    private DrmTodayConfiguration(Parcel in) {
        // The base fields come first in the parcel, so super(in) must run before these reads,
        // which follow the order writeToParcel writes them in.
        super(in);
        assetId = in.readString();
        sessionId = in.readString();
        token = in.readString();
        variant = in.readString();
        merchant = in.readString();
        offline = in.readInt() != 0;
        // createByteArray returns null where a null array was written, matching writeByteArray of
        // a null keySetId.
        keySetId = in.createByteArray();
        useFullLicenseUrl = in.readInt() != 0;
        contentId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(assetId);
        dest.writeString(sessionId);
        dest.writeString(token);
        dest.writeString(variant);
        dest.writeString(merchant);
        dest.writeInt(offline ? 1 : 0);
        dest.writeByteArray(keySetId);
        dest.writeInt(useFullLicenseUrl ? 1 : 0);
        dest.writeString(contentId);
    }

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel in) {
            return new DrmTodayConfiguration(in);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // The base equals has already checked that both objects have the same class, so the cast
        // below cannot fail.
        if (!super.equals(o)) {
            return false;
        }
        DrmTodayConfiguration that = (DrmTodayConfiguration) o;
        // contentId takes no part in the comparison; keySetId is compared by content with
        // Arrays.equals.
        return offline == that.offline && useFullLicenseUrl == that.useFullLicenseUrl
                && java.util.Objects.equals(assetId, that.assetId) && java.util.Objects.equals(sessionId, that.sessionId)
                && java.util.Objects.equals(token, that.token) && java.util.Objects.equals(variant, that.variant)
                && java.util.Objects.equals(merchant, that.merchant) && java.util.Arrays.equals(keySetId, that.keySetId);
    }

    @Override
    public int hashCode() {
        // Leaves out keySetId, useFullLicenseUrl and contentId. These hashed fields are a subset
        // of what equals compares, so equal objects still hash alike.
        return 31 * super.hashCode() + java.util.Objects.hash(assetId, sessionId, token, variant, merchant, offline);
    }
}
