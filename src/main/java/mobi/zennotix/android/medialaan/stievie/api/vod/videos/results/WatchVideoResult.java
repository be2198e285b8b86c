/*
 * Gson-bound envelope for a watch request: the request echo holds the API key, access token and
 * device id under their JSON names, and the response is a WatchVideoData. No value here changes
 * after parsing.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.WatchVideoData;

public class WatchVideoResult {
    @SerializedName("request")
    private WatchVideoRequest request;
    @SerializedName("response")
    private WatchVideoData response;

    public WatchVideoRequest getRequest() {
        return request;
    }

    public WatchVideoData getResponse() {
        return response;
    }

    public static class WatchVideoRequest {
        /**
         * The Java name apiKey differs from the JSON key "apikey"; the annotation maps one to the
         * other.
         */
        @SerializedName("apikey")
        private String apiKey;
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("deviceId")
        private String deviceId;

        public String getAccessToken() {
            return accessToken;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
