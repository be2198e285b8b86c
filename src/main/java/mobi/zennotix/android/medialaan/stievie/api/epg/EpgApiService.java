/*
 * Retrofit description of the three EPG endpoints, each returning an RxJava Observable of a
 * Gson-parsed result. Paths are relative to the base URL set in EpgApiManager. Retrofit omits
 * query parameters whose value is null, so callers only need to fill the filters they use. The two
 * productionsList overloads reach the same endpoint with different sets of query parameters.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.EpgProductionsListResult;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.GetEpisodeResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EpgApiService
{
    /**
     * Every filter is a plain string query parameter; EpgApiManager passes them in this order.
     */
    @GET("broadcasts")
    Observable<BroadcastsListResult> broadcastList(
            @Query("from") String from,
            @Query("until") String until,
            @Query("channels") String channels,
            @Query("filter") String filter,
            @Query("imageResolutions") String imageResolution,
            @Query("timeSelectionMode") String timeSelectionMode,
            @Query("scheduleDay") String scheduleDay,
            @Query("episodeId") String episodeId,
            @Query("programId") String programId,
            @Query("selection") String selection
    );

    /**
     * The episode id becomes part of the path, so it must be non-empty; EpgApiManager checks this
     * before calling.
     */
    @GET("episodes/{episodeId}")
    Observable<GetEpisodeResult> episode(
           @Path("episodeId") String episodeId
    );

    @GET("productions")
    Observable<EpgProductionsListResult> productionsList(
            @Query("channels") String channels,
            @Query("selection") String selection,
            @Query("sort") String sort
    );

    /**
     * Extends the three-parameter form with text query, program id and episode id filters.
     */
    @GET("productions")
    Observable<EpgProductionsListResult> productionsList(
            @Query("channels") String channels,
            @Query("query") String query,
            @Query("selection") String selection,
            @Query("sort") String sort,
            @Query("programIds") String programIds,
            @Query("episodeIds") String episodeIds
    );
}
