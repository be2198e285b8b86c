/*
 * Gson target for the add-favorite reply: "request" echoes the access token and API key, and
 * "response" is parsed as the added FavoriteItem.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;

public class AddFavoriteResult {
    @SerializedName("request")
    private AddFavoriteRequest request;

    @SerializedName("response")
    private FavoriteItem response;

    public AddFavoriteRequest getRequest() {
        return request;
    }

    public FavoriteItem getResponse() {
        return response;
    }

    /**
     * Its fields stay null when the reply omits them.
     */
    public static class AddFavoriteRequest {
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
    }
}
