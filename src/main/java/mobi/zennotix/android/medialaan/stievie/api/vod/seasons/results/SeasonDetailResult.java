/*
 * Gson envelope for a single-season response: the server echoes the request it answered (api key,
 * program id, season id) next to the Season itself. Fields that are missing from the JSON stay
 * null, and the getters return them unchanged.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.seasons.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;

public class SeasonDetailResult {

    @SerializedName("request")
    private SeasonDetailRequest request;

    @SerializedName("response")
    private Season response;

    public SeasonDetailRequest getRequest() {
        return request;
    }

    public Season getResponse() {
        return response;
    }

    /**
     * Echo of the request parameters; it is not used to build a request.
     */
    public static class SeasonDetailRequest {

        @SerializedName("apikey")
        private String apiKey;

        @SerializedName("programId")
        private String programId;

        @SerializedName("seasonId")
        private String seasonId;

        public String getApiKey() {
            return apiKey;
        }

        public String getProgramId() {
            return programId;
        }

        public String getSeasonId() {
            return seasonId;
        }
    }
}
