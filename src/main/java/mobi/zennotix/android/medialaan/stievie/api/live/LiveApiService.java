/*
 * Retrofit declaration of one GET endpoint that fills the channel name and broadcast id into the
 * path and sends device and ad ids as query parameters, returning an Observable of NearLiveResult.
 */
package mobi.zennotix.android.medialaan.stievie.api.live;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LiveApiService
{
    /**
     * Retrofit leaves out a query parameter whose value is null, so a missing ad id simply drops
     * deviceAdId from the URL.
     */
    @GET("channels/{channel}/broadcasts/{broadcastId}/video")
    Observable<NearLiveResult> nearLiveUrl(@Path("channel") String channelName, @Path("broadcastId") String broadcastId,
                                           @Query("deviceId") String deviceId, @Query("deviceAdId") String deviceAdId);
}
