package mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders;

import android.text.TextUtils;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.Since;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.Sort;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.SortDirection;

/**
 * List filters are stored as comma-joined strings, ready to send. A null field means that filter
 * is not set.
 */
public final class VideosListParams implements Params {

    private String channels;
    private String episodeIds;
    private String programIds;
    private String seasonIds;
    private String sort;
    private String sortDirection;
    private String since;
    private String ids;
    /**
     * limit and offset stay 0 unless a setter is called.
     */
    private int limit;
    private int offset;
    private String origin;
    private boolean includeExpiredContent;

    /**
     * Params and builder point at each other. A caller can take the builder back from built
     * params, change it and reuse it.
     */
    private final Builder builder;

    private VideosListParams(Builder builder) {
        this.builder = builder;
    }

    public final int getLimit() {
        return limit;
    }

    public final int getOffset() {
        return offset;
    }

    public final String getChannels() {
        return channels;
    }

    /**
     * Takes an already joined string and skips the builder's joining.
     */
    public final void setChannels(String channels) {
        this.channels = channels;
    }

    public final String getProgramIds() {
        return programIds;
    }

    public final String getSeasonIds() {
        return seasonIds;
    }

    public final String getEpisodeIds() {
        return episodeIds;
    }

    public final String getSort() {
        return sort;
    }

    public final String getSortDirection() {
        return sortDirection;
    }

    public final String getSince() {
        return since;
    }

    public final String getIds() {
        return ids;
    }

    public final String getOrigin() {
        return origin;
    }

    /**
     * true gives "expired,published"; false or unset gives "published". Never returns null.
     */
    public final String getPublicationStates() {
        return includeExpiredContent ? "expired,published" : "published";
    }

    public final Builder getBuilder() {
        return builder;
    }

    /**
     * Channels with ids "a" and "b" give "a,b"; an empty list gives "". The list must not be null,
     * since size() is called before the empty check.
     */
    public static String formatChannels(List<Channel> channels) {
        String[] channelIds = new String[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            channelIds[i] = channels.get(i).getId();
        }
        return CollectionUtils.isEmpty(channels) ? "" : TextUtils.join(",", channelIds);
    }

    /**
     * No parameter is required, so nothing is checked.
     */
    @Override
    public final void validate() {
    }

    public static class Builder implements ParamsBuilder {

        private final VideosListParams params;

        /**
         * Each builder owns one params object. build() hands out that object, so setters called
         * after build change it too.
         */
        public Builder() {
            params = new VideosListParams(this);
        }

        /**
         * The number of items to fetch
         *
         * @param limit the limit
         * @return builder
         */
        public Builder setLimit(int limit) {
            params.limit = limit;
            return this;
        }

        /**
         * The number of items to skip
         *
         * @param offset the offset
         * @return builder
         */
        public Builder setOffset(int offset) {
            params.offset = offset;
            return this;
        }

        /**
         * Limit the result to videos of a certain channel
         *
         * @param channels the channels of the video
         * @return builder
         */
        public Builder setChannels(List<Channel> channels) {
            // Channel ids keep the order of the list. The result is then joined like the varargs
            // overload.
            String[] channelIds = new String[channels.size()];
            for (int i = 0; i < channels.size(); i++) {
                channelIds[i] = channels.get(i).getId();
            }
            return setChannels(channelIds);
        }

        /**
         * Limit the result to videos of a certain channel(s)
         *
         * @param channels the channels of the video
         * @return builder
         */
        public Builder setChannels(String... channels) {
            // ("a", "b") gives "a,b". A null array clears the filter; calling with no arguments
            // gives "", which is not the same as null.
            params.channels = channels == null ? null : TextUtils.join(",", channels);
            return this;
        }

        /**
         * Limit the result to videos of a certain program
         *
         * @param ids the id of the program of the video
         * @return builder
         */
        public Builder setProgramIds(String... ids) {
            params.programIds = ids == null ? null : TextUtils.join(",", ids);
            return this;
        }

        /**
         * Limit the result to videos of a certain season(s)
         *
         * @param ids the id of the season of the video
         * @return builder
         */
        public Builder setSeasonIds(String... ids) {
            params.seasonIds = ids == null ? null : TextUtils.join(",", ids);
            return this;
        }

        /**
         * Limit the result to videos of a certain season episode(s)
         *
         * @param ids the id of the season episode of the video
         * @return builder
         */
        public Builder setEpisodeIds(String... ids) {
            params.episodeIds = ids == null ? null : TextUtils.join(",", ids);
            return this;
        }

        /**
         * Limit the result to videos of a certain season episode(s)
         *
         * @param ids the id of the season episode of the video
         * @return builder
         */
        public Builder setEpisodeIds(List<String> ids) {
            // Unlike the varargs overload, a null list leaves any earlier episode filter in place
            // instead of clearing it.
            if (ids == null) {
                return this;
            }
            String[] episodeIdArray = new String[ids.size()];
            ids.toArray(episodeIdArray);
            return setEpisodeIds(episodeIdArray);
        }

        /**
         * The field to sort the result by
         *
         * @param sort the sort field
         * @return builder
         */
        public Builder setSort(Sort sort) {
            // Stores the enum's request value. Null clears the sort field.
            params.sort = sort == null ? null : sort.getValue();
            return this;
        }

        /**
         * The direction of the sort parameter
         *
         * @param sortDirection the sort direction
         * @return builder
         */
        public Builder setSortDirection(SortDirection sortDirection) {
            params.sortDirection = sortDirection == null ? null : sortDirection.getValue();
            return this;
        }

        /**
         * Limit the result to items since the given value
         *
         * @param since the since value
         * @return builder
         */
        public Builder setSince(Since since) {
            // Null clears the since filter.
            params.since = since == null ? null : since.getValue();
            return this;
        }

        /**
         * Only return videos with the given id
         *
         * @param ids the ids of the videos
         * @return builder
         */
        public Builder setIds(String... ids) {
            params.ids = ids == null ? null : TextUtils.join(",", ids);
            return this;
        }

        /**
         * @param origin the origin of the request
         * @return builder
         */
        public Builder setOrigin(String origin) {
            params.origin = origin;
            return this;
        }

        /**
         * Includes expired videos in the request. If false, only published videos are requested.
         *
         * @param includeExpired whether to include expired videos
         * @return builder
         */
        public Builder setIncludeExpiredContent(boolean includeExpired) {
            // Read only through getPublicationStates, which turns it into the publication-state
            // value.
            params.includeExpiredContent = includeExpired;
            return this;
        }

        @Override
        public VideosListParams build() {
            return params;
        }
    }
}
