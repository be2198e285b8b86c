/*
 * Parameters for a season detail call, built only through the nested Builder, whose setters write
 * straight into the single instance that build returns. build checks nothing; validate must run
 * afterwards and throws IllegalArgumentException when the program id, checked first, or the season
 * id is null or empty.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.seasons.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class SeasonDetailParams  implements Params {

    private String programId;
    private String seasonId;

    public final String getProgramId() {
        return programId;
    }

    public final String getSeasonId() {
        return seasonId;
    }

    private SeasonDetailParams() {
    }

    @Override
    public final void validate() {

        if (TextUtils.isEmpty(this.programId)) {
            throw new IllegalArgumentException("programId may not be null or empty.");
        }

        if (TextUtils.isEmpty(this.seasonId)) {
            throw new IllegalArgumentException("seasonId may not be null or empty.");
        }
    }

    public static class Builder implements ParamsBuilder {
        private final SeasonDetailParams params = new SeasonDetailParams();

        public Builder setProgramId(String programId) {
            params.programId = programId;
            return this;
        }

        public Builder setSeasonId(String seasonId) {
            params.seasonId = seasonId;
            return this;
        }

        @Override
        public SeasonDetailParams build() {
            // Every call returns the same instance, so setters used after build still change it.
            return params;
        }
    }

}
