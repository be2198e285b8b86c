package mobi.zennotix.android.medialaan.stievie.api.watch_history.results;

import com.google.a.a.c_2;

import mobi.zennotix.android.medialaan.stievie.api.watch_history.models.WatchHistoryItem;

/**
 * Result of a watch history update, holding the request parameters and a single item as the
 * response.
 */
public class UpdateWatchHistoryResult {

    @c_2(a = "request")
    private UpdateWatchHistoryRequest request;
    /**
     * Reuses the inner item type of WatchHistoryItem rather than the wrapper.
     */
    @c_2(a = "response")
    private WatchHistoryItem.InnerWatchHistoryItem response;

    public UpdateWatchHistoryRequest getRequest() {
        return request;
    }

    public WatchHistoryItem.InnerWatchHistoryItem getResponse() {
        return response;
    }

    public static final class UpdateWatchHistoryRequest {

        @c_2(a = "access_token")
        private String accessToken;
        @c_2(a = "apikey")
        private String apiKey;
        @c_2(a = "uid")
        private String uid;
        @c_2(a = "sub_profile_id")
        private String subProfileId;
        @c_2(a = "asset_id")
        private String assetId;
        /**
         * If the key is missing, this stays 0, Java's default for int.
         */
        @c_2(a = "marker")
        private int marker;
        @c_2(a = "type")
        private String type;
        @c_2(a = "deviceId")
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
