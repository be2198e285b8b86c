/*
 * Declares the Retrofit call for a video's watch endpoint: the id fills the path, and deviceId and
 * pvr are sent as query parameters, with Retrofit leaving out any that is null.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.WatchVideoResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VodVideoUrlApiService {

    /**
     * GET videos/{id}/watch
     *
     * @param id the video id
     */
    @GET("videos/{id}/watch")
    Observable<WatchVideoResult> watch(@Path("id") String id,
                                @Query("deviceId") String deviceId,
                                @Query("pvr") Boolean pvr);
}
