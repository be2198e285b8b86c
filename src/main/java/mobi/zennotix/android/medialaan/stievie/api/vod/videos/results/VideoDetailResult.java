/*
 * Gson-bound envelope for a single video lookup: the request echo carries the API key and the
 * requested id, and the response is one VideoItem. Both stay null when the JSON lacks them.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;

public class VideoDetailResult {
    @SerializedName("request")
    private VideoDetailRequest request;
    @SerializedName("response")
    private VideoItem response;

    public VideoDetailRequest getRequest() {
        return request;
    }

    public VideoItem getResponse() {
        return response;
    }

    /**
     * Echo of the parameters sent with the lookup; its fields are only ever set by Gson.
     */
    public static class VideoDetailRequest {
        @SerializedName("apikey")
        private String apikey;
        @SerializedName("id")
        private String id;

        public String getApikey() {
            return apikey;
        }

        public String getId() {
            return id;
        }
    }
}
