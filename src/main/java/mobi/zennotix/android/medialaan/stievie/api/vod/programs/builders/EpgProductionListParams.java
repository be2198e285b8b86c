/*
 * Collects the filters for a production list request: channel, program and episode ids, a
 * free-text query, a sort and a selection. The Builder joins each id array into one
 * comma-separated string and turns null or empty input into null, so the getters return values
 * ready for use as query parameters. The params object and its Builder refer to each other, so
 * getBuilder lets a caller change a params object that was already built.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.programs.builders;

import android.text.TextUtils;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.EpgProductionSort;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class EpgProductionListParams implements Params {

    private String channels;
    private String programIds;
    private String episodeIds;
    private String query;
    private EpgProductionSort sort;
    private String selection;

    /**
     * Set once in the constructor to the Builder that created this object, and never replaced.
     */
    private final Builder builder;

    public String getChannels() {
        return channels;
    }

    public String getProgramIds() {
        return programIds;
    }

    public String getEpisodeIds() {
        return episodeIds;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Returns the enum's string value, or null when no sort was set.
     */
    public String getSort() {
        return sort == null ? null : sort.getValue();
    }

    public String getSelection() {
        return selection;
    }

    public Builder getBuilder() {
        return builder;
    }

    private EpgProductionListParams(Builder builder) {
        // private. You are obligated to use EpgProductionListParams.Builder
        this.builder = builder;
    }

    @Override
    public void validate() {
        // every combination of parameters is accepted
    }

    public static class Builder implements ParamsBuilder {

        private final EpgProductionListParams params;

        public Builder() {
            // Passes itself in, so the params object can return this builder from getBuilder.
            params = new EpgProductionListParams(this);
        }

        /**
         * The list must not be null. Each channel's id is taken in list order. An empty list gives
         * an empty array, which the varargs overload stores as null.
         */
        public Builder setChannels(List<Channel> channels) {
            String[] channelIds = new String[channels.size()];
            for (int index = 0; index < channels.size(); index++) {
                channelIds[index] = channels.get(index).getId();
            }

            return setChannels(channelIds);
        }

        /**
         * For example, ids "a" and "b" give "a,b". A single id is stored unchanged, and null or no
         * ids set the field to null.
         */
        public Builder setChannels(String... channels) {
            if (channels == null || channels.length == 0) {
                params.channels = null;
            } else {
                params.channels = TextUtils.join(",", channels);
            }
            return this;
        }

        public Builder setProgramIds(String... programIds) {
            if (programIds == null || programIds.length == 0) {
                params.programIds = null;
            } else {
                params.programIds = TextUtils.join(",", programIds);
            }
            return this;
        }

        public Builder setEpisodeIds(String... episodeIds) {
            if (episodeIds == null || episodeIds.length == 0) {
                params.episodeIds = null;
            } else {
                params.episodeIds = TextUtils.join(",", episodeIds);
            }
            return this;
        }

        /**
         * Copies the list into an array and calls the varargs overload, so the same joining and
         * null rules apply.
         */
        public Builder setProgramIds(List<String> programIdsList) {
            String[] programIds = new String[programIdsList.size()];
            for (int i = 0; i < programIdsList.size(); i++) {
                programIds[i] = programIdsList.get(i);
            }

            return setProgramIds(programIds);
        }

        /**
         * Uses the same list-to-array step as program ids; an empty list sets episodeIds to null.
         */
        public Builder setEpisodeIds(List<String> episodeIdsList) {
            String[] episodeIds = new String[episodeIdsList.size()];
            for (int i = 0; i < episodeIdsList.size(); i++) {
                episodeIds[i] = episodeIdsList.get(i);
            }

            return setEpisodeIds(episodeIds);
        }

        public Builder setQuery(String query) {
            params.query = query;
            return this;
        }

        public Builder setSort(EpgProductionSort sort) {
            params.sort = sort;
            return this;
        }

        /**
         * Unlike query, selection takes several values and joins them with commas, so "x" and "y"
         * become "x,y".
         */
        public Builder setSelection(String... selection) {
            if (selection == null || selection.length == 0) {
                params.selection = null;
            } else {
                params.selection = TextUtils.join(",", selection);
            }
            return this;
        }

        /**
         * Returns the instance created together with the Builder, not a copy.
         */
        @Override
        public EpgProductionListParams build() {
            return params;
        }
    }
}
