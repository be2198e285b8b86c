/*
 * Parameter object for a single video's details, built through its Builder with a video id.
 * build() hands back the same instance without checking it, so validate() must be called before
 * use. validate() rejects a null or empty id.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class VideoDetailParams implements Params {

    private String id;

    public final String getId() {
        return id;
    }

    private VideoDetailParams() {
    }

    @Override
    public final void validate() {
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Id may not be null or empty.");
        }
    }

    public static class Builder implements ParamsBuilder {

        private final VideoDetailParams params;

        public Builder() {
            params = new VideoDetailParams();
        }

        /**
         * @param id the id to fetch details for
         * @return builder
         */
        public Builder setId(String id) {
            // The builder mutates its one params instance, so calling setId after build() also
            // changes the object already returned.
            params.id = id;
            return this;
        }

        @Override
        public VideoDetailParams build() {
            return params;
        }
    }
}
