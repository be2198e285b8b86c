/*
 * Maps the JSON result of a watch-history update, an echo of the sent parameters and the stored
 * entry, into Gson-filled fields. The response is one inner watch-history item rather than a list.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.watch_history.models.WatchHistoryItem;

/**
 * Gson fills the private fields by reflection, and a part missing from the JSON stays null.
 */
public class UpdateWatchHistoryResult {

    @SerializedName("request")
    private UpdateWatchHistoryRequest request;
    /**
     * Parsed with the inner item type directly, so the "response" object must have that item's
     * shape and not the wrapper.
     */
    @SerializedName("response")
    private WatchHistoryItem.InnerWatchHistoryItem response;

    public UpdateWatchHistoryRequest getRequest() {
        return request;
    }

    public WatchHistoryItem.InnerWatchHistoryItem getResponse() {
        return response;
    }

    /**
     * Values are the ones the server reports back, read only through the getters. The int marker
     * defaults to 0 when the key is absent.
     */
    public static final class UpdateWatchHistoryRequest {

        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("apikey")
        private String apiKey;
        @SerializedName("uid")
        private String uid;
        @SerializedName("sub_profile_id")
        private String subProfileId;
        @SerializedName("asset_id")
        private String assetId;
        @SerializedName("marker")
        private int marker;
        @SerializedName("type")
        private String type;
        @SerializedName("deviceId")
        private String deviceId;

        public final String getAccessToken() {
            return accessToken;
        }

        public final String getApiKey() {
            return apiKey;
        }

        public final String getUid() {
            return uid;
        }

        public final String getSubProfileId() {
            return subProfileId;
        }

        public final String getAssetId() {
            return assetId;
        }

        public final int getMarker() {
            return marker;
        }

        public final String getType() {
            return type;
        }

        public final String getDeviceId() {
            return deviceId;
        }
    }
}
