package mobi.zennotix.android.medialaan.stievie.api.favorites;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.AddFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.AddFavoriteResult;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.DeleteFavoriteResult;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.ListFavoritesResult;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the favorites of one user's sub profile. The paths have no leading slash,
 * so they resolve under the base URL's path set in FavoritesApiManager. Retrofit URL-encodes the
 * path values and leaves a null offset, limit or channels out of the query. Each call returns a
 * cold Observable, so nothing is sent until it is subscribed.
 */
public interface FavoritesApiService {
    /**
     * The GET method retrieves the favorites for a given user.
     *
     * @param uid          the id of the user
     * @param subProfileId the ID of the sub profile
     * @param offset       offset index of the result list
     * @param limit        limit index of the result list
     * @param channels     the channels to filter on
     * @return Observable that wraps an {@link ListFavoritesResult}
     */
    @GET("accounts/{uid}/subprofiles/{sub_profile_id}/favorites")
    Observable<ListFavoritesResult> list(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit,
            @Query("channels") String channels
    );

    /**
     * The POST method adds a favorite for a given user.
     *
     * @param uid          the id of the user
     * @param subProfileId the ID of the sub profile
     * @param jsonBody     add favorite object
     * @return Observable that wraps an {@link AddFavoriteResult}
     */
    @POST("accounts/{uid}/subprofiles/{sub_profile_id}/favorites")
    Observable<AddFavoriteResult> add(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Body AddFavoriteParams.JsonBody jsonBody
    );

    /**
     * Delete a favorite.
     *
     * @param uid          the id of the user
     * @param subProfileId the ID of the sub profile
     * @param type         the type of the favorite
     * @param assetId      the asset id of the favorite
     * @return Observable that wraps an {@link DeleteFavoriteResult}
     */
    @DELETE("accounts/{uid}/subprofiles/{sub_profile_id}/favorites/{type}/{asset_id}")
    Observable<DeleteFavoriteResult> delete(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Path("type") String type,
            @Path("asset_id") String assetId
    );
}
