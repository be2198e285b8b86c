/*
 * Collects the parameters for a watch request: a video id and an optional PVR flag, set through
 * the Builder. The device id is not stored here; it is read from the UserRepository singleton on
 * each call. build() returns the same instance without validating it, so the caller must run
 * validate(), which rejects a null or empty video id.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;

/**
 * Parameter object for watch information
 */
public final class WatchParams implements Params {

    private String videoId;
    private Boolean pvr;
    private String callback;
    private String userNetwork;

    public final String getVideoId() {
        return videoId;
    }

    public final String getDeviceId() {
        return UserRepository.getInstance().getDeviceId();
    }

    /**
     * A boxed Boolean, so it returns null when the builder never set it, which is distinct from
     * false.
     */
    public final Boolean isPvrEnabled() {
        return pvr;
    }

    private WatchParams() {
    }

    @Override
    public final void validate() {
        if (TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("videoId cannot be null or empty");
        }
    }

    public static class Builder implements ParamsBuilder {

        private final WatchParams params;

        public Builder() {
            params = new WatchParams();
        }

        /**
         * Id that identifies the video.
         *
         * @param videoId the video id.
         * @return builder
         */
        public Builder setVideoId(String videoId) {
            params.videoId = videoId;
            return this;
        }

        /**
         * Whether PVR is enabled.
         *
         * @param pvr true to enable pvr.
         * @return builder
         */
        public Builder setPvrEnabled(Boolean pvr) {
            params.pvr = pvr;
            return this;
        }

        @Override
        public WatchParams build() {
            // The same mutable instance is returned on each build() call; later setter calls
            // change objects already built.
            return params;
        }
    }
}
