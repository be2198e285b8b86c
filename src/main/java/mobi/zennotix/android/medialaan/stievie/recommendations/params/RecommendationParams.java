package mobi.zennotix.android.medialaan.stievie.recommendations.params;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

/**
 * Params used for loading recommendations.
 */
public final class RecommendationParams implements Params {

    /**
     * Defaults to 0, so validate() rejects these params unless setLimit was called with a positive
     * value.
     */
    protected int limit;

    protected final RecommendationParamsBuilder builder;

    /**
     * Search specific query
     */
    protected String query;

    protected String startAfter;
    protected String channelFilter;

    /**
     * Only the builder creates instances. It fills the fields directly and is kept as a
     * back-reference.
     */
    protected RecommendationParams(final RecommendationParamsBuilder builder) {
        this.builder = builder;
    }

    public final int getLimit() {
        return limit;
    }

    public final String getQuery() {
        return query;
    }

    public final String getChannelFilter() {
        return channelFilter;
    }

    public final String getStartAfter()
    {
        return startAfter;
    }

    @Override
    public final void validate() {
        // Both checks are preconditions for a request: a positive limit and a non-empty channel
        // filter. The filter can only be set through setChannels with at least one channel.
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit cannot be 0 or lower.");
        }

        if (TextUtils.isEmpty(channelFilter)) {
            throw new IllegalArgumentException("Filter for the specified channels may not be empty.");
        }
    }

    public final static class RecommendationParamsBuilder implements ParamsBuilder {

        protected final RecommendationParams params;

        public RecommendationParamsBuilder() {
            params = new RecommendationParams(this);
        }

        public final RecommendationParams getParams() {
            return params;
        }

        @Override
        public final Params build() {
            return params;
        }

        /**
         * Sets the maximum number of results that should be returned.
         *
         * @param limit the maximum number of results
         * @return the params builder
         */
        public final RecommendationParamsBuilder setLimit(final int limit) {
            params.limit = limit;
            return this;
        }

        /**
         * Search specific query
         *
         * @param query the search query
         * @return the params builder
         */
        public final RecommendationParamsBuilder setQuery(final String query) {
            params.query = query;
            return this;
        }

        /**
         * Sets the channels to filter the results on, as a comma-separated list of their ids.
         * An empty or missing list leaves the filter unchanged.
         *
         * @param channels the channels to filter on
         * @return the params builder
         */
        public final RecommendationParamsBuilder setChannels(final List<Channel> channels) {

            // A null or empty list keeps the previous filter, so this cannot clear a filter once
            // it is set.
            if (!CollectionUtils.isEmpty(channels)) {
                final List<String> channelIds = new ArrayList<>();
                for (final Channel channel : channels) {
                    // Ids are joined in list order and duplicates are kept. For example, channels
                    // with ids "12" and "34" give "12,34".
                    channelIds.add(channel.getId());
                }

                params.channelFilter = TextUtils.join(",", channelIds);
            }

            return this;
        }

        public final RecommendationParamsBuilder setStartAfter(String startAfter)
        {
            params.startAfter = startAfter;
            return this;
        }

    }
}
