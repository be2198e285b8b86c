/*
 * Holds the program, season and episode ids that identify one episode. The constructor is private,
 * so objects come only from the nested Builder. Callers set the ids on the builder, call build,
 * and then call validate, which rejects any missing id.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.episodes.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class EpisodeDetailParams implements Params {

    private String programId;
    private String seasonId;
    private String episodeId;

    public String getProgramId() {
        return programId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    private EpisodeDetailParams() {
        // private. You are obligated to use EpisodeDetailParams.Builder
    }

    @Override
    public void validate() {
        // The ids are checked in field order and the first null or empty one throws, so with only
        // seasonId missing the message names seasonId. Nothing is checked when the object is
        // built.
        if (TextUtils.isEmpty(programId))
            throw new IllegalArgumentException("programId may not be null or empty.");
        if (TextUtils.isEmpty(seasonId))
            throw new IllegalArgumentException("seasonId may not be null or empty.");
        if (TextUtils.isEmpty(episodeId))
            throw new IllegalArgumentException("episodeId may not be null or empty.");
    }

    public static class Builder implements ParamsBuilder {

        private final EpisodeDetailParams params;

        public Builder() {
            params = new EpisodeDetailParams();
        }

        public Builder setProgramId(String programId) {
            params.programId = programId;
            return this;
        }

        public Builder setSeasonId(String seasonId) {
            params.seasonId = seasonId;
            return this;
        }

        public Builder setEpisodeId(String episodeId) {
            params.episodeId = episodeId;
            return this;
        }

        /**
         * Returns the same instance every setter writes to, so calling a setter after build still
         * changes the returned object.
         */
        @Override
        public EpisodeDetailParams build() {
            return params;
        }
    }
}
