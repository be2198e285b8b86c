/*
 * Holds season ids for a seasons list request as one comma-separated string built by the nested
 * Builder, whose build returns the instance it has been writing into. validate throws when no ids
 * were set or when they joined to an empty string.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class EpgSeasonsListParams implements Params {

    private String seasonIds;

    private EpgSeasonsListParams() {
    }

    public String getSeasonIds() {
        return this.seasonIds;
    }

    @Override
    public void validate() {
        if (TextUtils.isEmpty(this.seasonIds)) {
            throw new IllegalArgumentException("Season Ids may not be empty.");
        }
    }

    public final static class Builder implements ParamsBuilder {

        private final EpgSeasonsListParams params;

        public Builder() {
            this.params = new EpgSeasonsListParams();
        }

        public Builder setSeasonIds(String... seasonIds) {
            // null clears the ids, while ("3", "4") gives "3,4".
            this.params.seasonIds = seasonIds == null ? null : TextUtils.join(",", seasonIds);
            return this;
        }

        @Override
        public EpgSeasonsListParams build() {
            return this.params;
        }

    }

}
