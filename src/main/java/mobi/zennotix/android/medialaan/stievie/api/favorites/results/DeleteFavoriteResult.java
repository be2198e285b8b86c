/*
 * Gson target for the delete-favorite reply, where "response" is a boolean and "request" echoes
 * the access token and API key.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.results;

import com.google.gson.annotations.SerializedName;

public class DeleteFavoriteResult {
    @SerializedName("request")
    private DeleteFavoriteRequest request;

    /**
     * A primitive, so it stays false when the reply omits it.
     */
    @SerializedName("response")
    private boolean response;

    public DeleteFavoriteResult() {
    }

    /**
     * Builds a result without a server reply that carries only the given status; request stays
     * null.
     */
    public DeleteFavoriteResult(boolean favoriteStatus) {
        this.response = favoriteStatus;
    }

    public DeleteFavoriteRequest getRequest() {
        return request;
    }

    public boolean getResponse() {
        return response;
    }

    public static class DeleteFavoriteRequest {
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
