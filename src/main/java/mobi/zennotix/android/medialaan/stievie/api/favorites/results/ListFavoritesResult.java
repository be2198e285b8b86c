/*
 * Wraps the list-favorites reply and adds helpers around it. getContentValues turns each item into
 * a database row. The instance merge appends another page of results into this one, and the static
 * merge pairs favorites with EPG productions by asset id. getResponse never returns null, so
 * callers can loop over it directly.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;

public class ListFavoritesResult {
    @SerializedName("request")
    private ListFavoritesRequest request;

    @SerializedName("response")
    private List<FavoriteItem> response;

    public void setResponse(List<FavoriteItem> response) {
        this.response = response;
    }

    public ListFavoritesRequest getRequest() {
        return request;
    }

    /**
     * The empty list is new on each call and is not stored, so items added to it are lost; use
     * setResponse or merge instead.
     */
    public List<FavoriteItem> getResponse() {
        if (response != null)
            return response; else
            return new ArrayList<>();
    }

    public ContentValues[] getContentValues() {
        final List<ContentValues> contentValues = new ArrayList<>();

        for (FavoriteItem item : getResponse()) {
            try {
                contentValues.add(item.getContentValues());
            } catch (IllegalStateException e) { /* Skip items that cannot be converted */ }
        }

        // Sized from the rows actually converted, so items skipped above leave no null slots.
        final ContentValues[] cvs = new ContentValues[contentValues.size()];
        contentValues.toArray(cvs);
        return cvs;
    }

    /**
     * Takes the other result's token and key in place of its own and appends its items, so merging
     * pages in order keeps their item order. A null argument changes nothing.
     */
    public void merge(ListFavoritesResult result) {
        if (result != null) {
            if (request == null) {
                request = new ListFavoritesRequest();
            }
            request.merge(result.getRequest());

            if (response == null) {
                response = new ArrayList<>();
            }
            if (result.getResponse() != null) {
                response.addAll(result.getResponse());
            }
        }
    }

    /**
     * Returns favorites in the order of epgProductions, each with its production attached.
     * Favorites with no matching production are left out, and productions with no favorite are
     * ignored. Example: favorites A, B, C and productions C, X, A give [C, A], with B dropped. The
     * FavoriteItem objects themselves are changed, not copied.
     */
    public static List<FavoriteItem> merge(List<FavoriteItem> favorites, List<EpgProduction> epgProductions) {
        final List<FavoriteItem> favoritesWithEpg = new ArrayList<>();

        final Map<String, FavoriteItem> favoritesMap = buildMap(favorites);

        for (EpgProduction production : epgProductions) {
            final FavoriteItem fav = favoritesMap.get(production.getFavoritesId());
            if (fav != null) {
                fav.setEpgProduction(production);
                favoritesWithEpg.add(fav);
                // Removing the match means a second production with the same id finds nothing, so
                // no favorite appears twice.
                favoritesMap.remove(production.getFavoritesId());
            }
        }

        return favoritesWithEpg;
    }

    private static Map<String, FavoriteItem> buildMap(List<FavoriteItem> favorites) {
        final Map<String, FavoriteItem> favoritesMap = new HashMap<>();

        // If two favorites share an assetId, the later one replaces the earlier one in the map.
        for (FavoriteItem fav : favorites) {
            favoritesMap.put(fav.getAssetId(), fav);
        }

        return favoritesMap;
    }

    public static class ListFavoritesRequest {
        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("apikey")
        private String apiKey;

        public String getAccessToken() {
            return accessToken;
        }

        public String getApiKey() {
            return apiKey;
        }

        /**
         * Overwrites both values, nulls included, whenever the other request exists.
         */
        private void merge(ListFavoritesRequest request) {
            if (request != null) {
                accessToken = request.getAccessToken();
                apiKey = request.getApiKey();
            }
        }
    }
}
