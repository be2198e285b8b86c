/*
 * Extends the add-favorite parameters with a boolean favorite flag. Validation and the JSON body
 * come unchanged from AddFavoriteParams, so the flag is neither checked nor sent in that body. The
 * DeleteFavoriteParams.Builder constructor also leaves it out when it copies the other fields.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.builders;

import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;

public class ToggleFavoriteParams extends AddFavoriteParams {

    /**
     * Stays false until setFavorite is called.
     */
    private boolean favorite;

    public boolean isFavorite() {
        return favorite;
    }

    public static class Builder extends AddFavoriteParams.Builder {

        public Builder() {
            super();
            // Replaces the AddFavoriteParams created by super(); setFavorite and build() rely on
            // this when they cast.
            this.params = new ToggleFavoriteParams();
        }


        @Override
        public ToggleFavoriteParams.Builder setUid(final String uid) {
            return (ToggleFavoriteParams.Builder) super.setUid(uid);
        }

        @Override
        public ToggleFavoriteParams.Builder setSubProfileId(final String subProfileId) {
            return (ToggleFavoriteParams.Builder) super.setSubProfileId(subProfileId);
        }

        @Override
        public ToggleFavoriteParams.Builder setAssetId(final String assetId) {
            return (Builder) super.setAssetId(assetId);
        }

        /**
         * Overridden only to return this builder type, so setFavorite stays reachable after
         * setChannel in a chain.
         */
        @Override
        public ToggleFavoriteParams.Builder setChannel(final String channel) {
            return (ToggleFavoriteParams.Builder) super.setChannel(channel);
        }

        public ToggleFavoriteParams.Builder setFavorite(final boolean favorite) {
            ((ToggleFavoriteParams) this.params).favorite = favorite;
            return this;
        }

        @Override
        public ToggleFavoriteParams.Builder setType(final FavoriteGroup type) {
            return (ToggleFavoriteParams.Builder) super.setType(type);
        }

        @Override
        public ToggleFavoriteParams build() {
            return (ToggleFavoriteParams) this.params;
        }
    }
}
