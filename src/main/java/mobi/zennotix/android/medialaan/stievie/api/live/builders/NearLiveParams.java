/*
 * Holds the channel and broadcast ids for a near-live request, filled through the nested Builder
 * and read field by field by LiveApiManager. Only the channel name is required: validate throws
 * for null or empty and must run before the getters are used. Device and advertising ids are not
 * stored but fetched from UserRepository and AdvertisingIdProvider each time their getters run.
 */
package mobi.zennotix.android.medialaan.stievie.api.live.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.advertising.AdvertisingIdProvider;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;

/**
 * Container for the parameters for retrieving live programs
 *
 * @see mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager
 * @see mobi.zennotix.android.medialaan.stievie.api.interfaces.Params
 * @see mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder
 */
public class NearLiveParams implements Params
{
    /**
     * Required; its emptiness is what validate checks.
     */
    private String channelName;
    /**
     * Optional; null or empty means the current broadcast.
     */
    private String broadcastId;

    public String getChannelName()
    {
        return channelName;
    }

    @Override
    public void validate()
    {
        if (TextUtils.isEmpty(channelName))
        {
            throw new IllegalArgumentException("channel name cannot be null or empty");
        }
    }

    /**
     * A builder given "" or no broadcast id yields the literal current here, which ends up as the
     * broadcastId path segment.
     */
    public String getBroadcastId()
    {
        if (TextUtils.isEmpty(broadcastId))
        {
            return "current";
        }

        return broadcastId;
    }

    /**
     * Read at call time, so a device id changed after build is still picked up.
     */
    public String getDeviceId()
    {
        return UserRepository.getInstance().getDeviceId();
    }

    /**
     * Static field read as is; it may be null if the provider has not filled it yet.
     */
    public String getDeviceAdId()
    {
        return AdvertisingIdProvider.advertisingId;
    }

    public static class Builder
    {
        private final NearLiveParams params;

        public Builder()
        {
            this.params = new NearLiveParams();
        }

        public Builder setChannelName(final String channelName)
        {
            params.channelName = channelName;

            return this;
        }

        public Builder setBroadcastId(final String broadcastId)
        {
            params.broadcastId = broadcastId;

            return this;
        }

        /**
         * Returns the same instance each time, so setters called on this builder after build still
         * change params already handed out.
         */
        public NearLiveParams build()
        {
            return params;
        }

    }
}
