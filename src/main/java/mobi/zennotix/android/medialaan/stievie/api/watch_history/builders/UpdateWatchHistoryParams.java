/*
 * Extends the list params with the asset id, marker and device id needed to post a watch-history
 * entry, and builds the JSON body for WatchHistoryApiService.update. Its builder reuses the list
 * builder's setters but swaps in an UpdateWatchHistoryParams instance. It overrides those setters
 * only to return the narrower builder type for chaining. validate runs the parent's uid and
 * sub-profile checks first, then its own.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history.builders;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.SortDirection;
import mobi.zennotix.android.medialaan.stievie.api.vod.videourl.builders.enums.Field;

public final class UpdateWatchHistoryParams extends ListWatchHistoryParams {

    private String assetId;
    private int marker;
    private String deviceId;

    /**
     * Hides the parent's type field, so getJsonBody always sends "id", while setType only changes
     * what getType returns.
     */
    private final String type = "id";

    private UpdateWatchHistoryParams(Builder builder) {
        super(builder);
    }

    /**
     * Builds a new body on each call from the current field values.
     */
    public final JsonBody getJsonBody() {
        return new JsonBody(assetId, marker, type);
    }

    public final String getAssetId() {
        return assetId;
    }

    public final int getMarker() {
        return marker;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    @Override
    public final void validate() {
        super.validate();
        if (TextUtils.isEmpty(assetId)) throw new IllegalArgumentException("Asset Id may not be empty.");
        // Zero is accepted, and only negative markers are rejected.
        if (marker < 0) throw new IllegalArgumentException("Marker cannot be smaller than 0.");
        if (TextUtils.isEmpty(deviceId)) throw new IllegalArgumentException("Device Id cannot be empty.");
    }

    /**
     * Gson writes these fields under their SerializedName names. For example, asset id "abc",
     * marker 120 and type "id" become {"asset_id":"abc","marker":120,"type":"id"}.
     */
    public static class JsonBody {

        @SerializedName(value = "asset_id")
        private final String assetId;

        @SerializedName(value = "marker")
        private final int marker;

        @SerializedName(value = "type")
        private final String type;

        public JsonBody(final String assetId, final int marker, final String type) {
            this.assetId = assetId;
            this.marker = marker;
            this.type = type;
        }

        String getAssetId() {
            return assetId;
        }

        int getMarker() {
            return marker;
        }

    }

    public static class Builder extends ListWatchHistoryParams.Builder {

        public Builder() {
            super();
            // Replaces the plain params created by the parent constructor, so every inherited
            // setter writes into this subtype. The new instance's builder field points back at
            // this builder.
            this.params = new UpdateWatchHistoryParams(this);
        }

        @Override
        public UpdateWatchHistoryParams build() {
            // The cast holds because the constructor always installs an UpdateWatchHistoryParams.
            return (UpdateWatchHistoryParams) params;
        }

        public Builder setAssetId(String assetId) {
            ((UpdateWatchHistoryParams) this.params).assetId = assetId;
            return this;
        }

        public Builder setMarker(int marker) {
            ((UpdateWatchHistoryParams) this.params).marker = marker;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            ((UpdateWatchHistoryParams) this.params).deviceId = deviceId;
            return this;
        }

        // --------------------------------------------------
        // overridden to return this builder type for chaining
        // --------------------------------------------------

        @Override
        public Builder setUid(String uid) {
            // The parent setter returns this same builder, which is of this subtype, so the cast
            // succeeds.
            return (Builder) super.setUid(uid);
        }

        @Override
        public Builder setSubProfileId(String subProfileId) {
            return (Builder) super.setSubProfileId(subProfileId);
        }

        @Override
        public Builder setType(String type) {
            return (Builder) super.setType(type);
        }

        @Override
        public Builder setFields(Field... fields) {
            return (Builder) super.setFields(fields);
        }

        @Override
        public Builder setIds(String... ids) {
            return (Builder) super.setIds(ids);
        }

        @Override
        public Builder setOffset(int offset) {
            return (Builder) super.setOffset(offset);
        }

        @Override
        public Builder setLimit(int limit) {
            return (Builder) super.setLimit(limit);
        }

        /**
         * setSort has no override here, so calling it returns the base builder type, and the
         * update-only setters can no longer be chained after it.
         */
        @Override
        public Builder setSortOrder(SortDirection sortOrder) {
            return (Builder) super.setSortOrder(sortOrder);
        }
    }
}
