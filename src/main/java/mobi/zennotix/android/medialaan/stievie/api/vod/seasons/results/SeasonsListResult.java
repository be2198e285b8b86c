/*
 * Gson envelope for a list of seasons: it pairs the echoed request (api key and program id) with a
 * response that holds a reported total and the seasons. Only the seasons getter guards against a
 * missing key.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.seasons.results;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;

public class SeasonsListResult {

    @SerializedName("request")
    private SeasonsListRequest request;

    @SerializedName("response")
    private SeasonsListResponse response;

    public SeasonsListRequest getRequest() {
        return request;
    }

    public SeasonsListResponse getResponse() {
        return response;
    }

    public static class SeasonsListResponse {

        @SerializedName("total")
        private int total;

        @SerializedName("seasons")
        private List<Season> seasons;

        public int getTotal() {
            return total;
        }

        public List<Season> getSeasons() {
            // A missing list yields a fresh empty list on each call; it is not stored, so anything
            // added to it is lost.
            if (seasons == null) {
                return new ArrayList<>();
            } else {
                return seasons;
            }
        }
    }

    public static class SeasonsListRequest {

        @SerializedName("apikey")
        private String apiKey;

        @SerializedName("programId")
        private String programId;

        public String getApiKey() {
            return apiKey;
        }

        public String getProgramId() {
            return programId;
        }
    }
}
