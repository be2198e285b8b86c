package mobi.zennotix.android.medialaan.stievie.api.vod;

import d.c_2;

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
    c_2<WatchVideoResult> watch(@Path("id") String id,
                                @Query("deviceId") String deviceId,
                                @Query("pvr") Boolean pvr);
}
