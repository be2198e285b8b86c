/*
 * Declares the watch-history HTTP endpoints that Retrofit turns into RxJava observables, with
 * relative paths resolved against the base URL set in WatchHistoryApiManager. All three calls
 * address one account sub-profile through the uid and sub_profile_id path segments.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.ListWatchHistoryResult;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.UpdateWatchHistoryResult;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WatchHistoryApiService {

    /**
     * Retrofit leaves out query parameters whose value is null. offset and limit are primitives,
     * so they are always sent, as 0 when unset.
     */
    @GET("accounts/{uid}/subprofiles/{sub_profile_id}/views")
    Observable<ListWatchHistoryResult> list(@Path("uid") String uid,
                                            @Path("sub_profile_id") String subProfileId,
                                            @Query("type") String type,
                                            @Query("fields") String fields,
                                            @Query("ids") String ids,
                                            @Query("offset") int offset,
                                            @Query("limit") int limit,
                                            @Query("sort") String sort,
                                            @Query("sortOrder") String sortOrder);

    /**
     * The Gson converter registered on the Retrofit instance serializes the body to JSON, and
     * deviceId travels as a query parameter.
     */
    @POST("accounts/{uid}/subprofiles/{sub_profile_id}/views")
    Observable<UpdateWatchHistoryResult> update(@Path("uid") String uid,
                                                @Path("sub_profile_id") String subProfileId,
                                                @Body UpdateWatchHistoryParams.JsonBody body,
                                                @Query("deviceId") String deviceId);

    /**
     * Identifies one entry by its type and asset id path segments instead of by a request body.
     */
    @DELETE("accounts/{uid}/subprofiles/{sub_profile_id}/views/{type}/{asset_id}")
    Observable<UpdateWatchHistoryResult> delete(@Path("uid") String uid,
                                                @Path("sub_profile_id") String subProfileId,
                                                @Path("type") String type,
                                                @Path("asset_id") String assetId);

}
