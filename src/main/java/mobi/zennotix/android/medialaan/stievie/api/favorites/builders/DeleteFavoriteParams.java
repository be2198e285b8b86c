/*
 * Adds no fields to AddFavoriteParams, so its validation and JSON body are the same. Its Builder
 * narrows the setter return types for chaining and can be started from a ToggleFavoriteParams.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.builders;

import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;

public class DeleteFavoriteParams extends AddFavoriteParams {

    public static class Builder extends AddFavoriteParams.Builder {
        public Builder() {
            super();
            // Replaces the AddFavoriteParams created by super() so that build() can cast to
            // DeleteFavoriteParams.
            this.params = new DeleteFavoriteParams();
        }

        /**
         * Copies uid, subProfileId, type and assetId, but not channel or the favorite flag. The
         * stored type string goes back through FavoriteGroup.valueOf, which throws
         * IllegalArgumentException when it matches no constant and NullPointerException when it is
         * null.
         */
        public Builder(ToggleFavoriteParams toggleFavoriteParams) {
            this();
            this.setUid(toggleFavoriteParams.getUid());
            this.setSubProfileId(toggleFavoriteParams.getSubProfileId());
            this.setType(FavoriteGroup.valueOf(toggleFavoriteParams.getType()));
            this.setAssetId(toggleFavoriteParams.getAssetId());
        }

        @Override
        public DeleteFavoriteParams.Builder setUid(final String uid) {
            return (DeleteFavoriteParams.Builder) super.setUid(uid);
        }

        @Override
        public DeleteFavoriteParams.Builder setSubProfileId(final String subProfileId) {
            return (DeleteFavoriteParams.Builder) super.setSubProfileId(subProfileId);
        }

        @Override
        public DeleteFavoriteParams.Builder setAssetId(final String assetId) {
            return (DeleteFavoriteParams.Builder) super.setAssetId(assetId);
        }

        @Override
        public DeleteFavoriteParams.Builder setType(final FavoriteGroup type) {
            return (Builder) super.setType(type);
        }

        @Override
        public DeleteFavoriteParams build() {
            return (DeleteFavoriteParams) this.params;
        }
    }
}
