/*
 * Declares the three GET endpoints that Retrofit implements for the recommendations manager; each
 * returns a cold Observable that performs its request when subscribed.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.recommendations.results.RecommendationsByLeadResult;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.results.RecommendationsResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface whose paths are relative to the manager's base URL.
 */
public interface RecommendationsApiService {

    @GET("recommendations")
    Observable<RecommendationsResult> fetchRecommendations(@Query("limit") int limit, @Query("channels") String overrideChannels, @Query("subProfileId") String subProfileId, @Query("filters") String filters);

    @GET("recommendations/leads")
    Observable<RecommendationsByLeadResult> fetchRecommendationsByLeads(@Query("limit") int limit, @Query("limitPerLead") int limitPerLead, @Query("channels") String overrideChannels, @Query("subProfileId") String subProfileId, @Query("filters") String filters);

    @GET("recommendations/program/{programId}")
    Observable<RecommendationsResult> fetchRecommendationsByProgram(@Path("programId") String programId, @Query("limit") int limit, @Query("channels") String overrideChannels, @Query("subProfileId") String subProfileId, @Query("filters") String filters);
}
