package mobi.zennotix.android.medialaan.stievie.api.channels;

import d.c_2;

import mobi.zennotix.android.medialaan.stievie.api.channels.results.ChannelsResult;

import retrofit2.http.GET;

public interface ChannelsApiService
{

    /**
     * Relative path, resolved against the base URL set in ChannelsApiManager.
     */
    @GET("channels")
    c_2<ChannelsResult> channels();

}
