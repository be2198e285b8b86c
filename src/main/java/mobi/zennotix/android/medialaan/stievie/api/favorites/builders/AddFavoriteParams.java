/*
 * Holds the request values for adding a favorite. A Builder fills one params object through
 * chained setters, and build() hands that same object back. validate() runs the parent checks on
 * uid and subProfileId first, then requires assetId and type; channel stays optional.
 * getJsonBody() copies only assetId and type into JsonBody, which Gson turns into the request
 * body, so uid, subProfileId and channel are not part of it.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.builders;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;

public class AddFavoriteParams extends ListFavoritesParams {
    protected String channel;
    private String type;

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public JsonBody getJsonBody() {
        return new JsonBody(this.getAssetId(), this.type);
    }

    @Override
    public void validate() {
        super.validate();
        if (TextUtils.isEmpty(this.assetId)) {
            throw new IllegalArgumentException("assetId cannot be null or empty");
        }

        if (TextUtils.isEmpty(this.type)) {
            throw new IllegalArgumentException("type cannot be null or empty");
        }
    }

    public static class Builder extends ListFavoritesParams.Builder {

        public Builder() {
            super();
            // Replaces the ListFavoritesParams created by super(), so the casts in setType and
            // setChannel find an AddFavoriteParams; subclass builders replace it again in the same
            // way.
            this.params = new AddFavoriteParams();
        }

        @Override
        public AddFavoriteParams.Builder setUid(final String uid) {
            // The cast holds because the parent setter returns this, which keeps this builder's
            // own setters reachable in a chain.
            return (AddFavoriteParams.Builder) super.setUid(uid);
        }

        @Override
        public AddFavoriteParams.Builder setSubProfileId(final String subProfileId) {
            return (AddFavoriteParams.Builder) super.setSubProfileId(subProfileId);
        }

        @Override
        public AddFavoriteParams.Builder setAssetId(final String assetId) {
            return (Builder) super.setAssetId(assetId);
        }

        /**
         * Stores the enum constant's name, so FavoriteGroup.valueOf on getType() later gives back
         * the same constant; a null type throws NullPointerException here.
         */
        public AddFavoriteParams.Builder setType(final FavoriteGroup type) {
            ((AddFavoriteParams) this.params).type = type.name();
            return this;
        }

        public AddFavoriteParams.Builder setChannel(final String channel) {
            ((AddFavoriteParams) this.params).channel = channel;
            return this;
        }

        @Override
        public AddFavoriteParams build() {
            // Returns the object the setters wrote into, not a copy, so setters called after
            // build() still change it.
            return (AddFavoriteParams) this.params;
        }

    }

    public static class JsonBody {
        @SerializedName("asset_id")
        protected String assetId;

        @SerializedName("type")
        protected String type;

        public JsonBody(String assetId, String type) {
            this.assetId = assetId;
            this.type = type;
        }

        String getAssetId() {
            return this.assetId;
        }

        String getType() {
            return this.type;
        }
    }

}
