/*
 * Holds the user and sub-profile identifiers for listing favorites and is the base of the add,
 * delete and toggle parameter classes. Its Builder owns one params instance that the setters write
 * into and that build() returns unchanged. Subclass builders swap in their own instance and cast
 * it back.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public class ListFavoritesParams implements Params {
    protected String assetId;
    protected String subProfileId;
    protected String uid;

    /**
     * Protected, so instances come from a Builder or a subclass.
     */
    protected ListFavoritesParams() {
    }

    public String getUid() {
        return uid;
    }

    public String getSubProfileId() {
        return subProfileId;
    }

    public String getAssetId() {
        return assetId;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing. uid is checked first, so when both
     * values are missing the message names uid. assetId is not checked at this level.
     */
    @Override
    public void validate() {
        if (TextUtils.isEmpty(this.uid)) {
            throw new IllegalArgumentException("uid cannot be null or empty");
        }

        if (TextUtils.isEmpty(this.subProfileId)) {
            throw new IllegalArgumentException("subProfileId cannot be null or empty");
        }
    }

    public static class Builder implements ParamsBuilder {

        /**
         * Protected so that subclass builders can replace it with their own params type.
         */
        protected ListFavoritesParams params;

        public Builder() {
            this.params = new ListFavoritesParams();
        }

        public Builder setUid(final String uid) {
            this.params.uid = uid;
            return this;
        }

        public Builder setSubProfileId(final String subProfileId) {
            this.params.subProfileId = subProfileId;
            return this;
        }

        public Builder setAssetId(final String assetId) {
            this.params.assetId = assetId;
            return this;
        }

        @Override
        public ListFavoritesParams build() {
            return this.params;
        }

    }

}
