/*
 * Maps a JSON watch-history page, an echo of its request plus a response with a total and a
 * "watch" list, into fields that Gson fills through the annotated names. Pages can be combined in
 * place with merge. The merged items can then be turned into one ContentValues row per item for
 * storage.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.watch_history.models.WatchHistoryItem;

/**
 * Gson sets the private fields by reflection, so there are no setters and either part stays null
 * when the JSON omits it.
 */
public final class ListWatchHistoryResult {

    @SerializedName("request")
    private ListWatchHistoryRequest request;
    @SerializedName("response")
    private ListWatchHistoryResponse response;

    public final ListWatchHistoryRequest getRequest() {
        return request;
    }

    public final ListWatchHistoryResponse getResponse() {
        return response;
    }

    /**
     * Needs a non-null response, as after parsing a "response" object or after any merge with a
     * non-null argument. The array keeps the list order, so with 3 items index 0 holds the first
     * item's row, and an empty or absent list gives a zero-length array.
     */
    public final ContentValues[] getContentValues() {
        List<WatchHistoryItem> watchHistoryItems = getResponse().getWatchHistoryItems();
        ContentValues[] contentValuesArray = new ContentValues[watchHistoryItems.size()];
        for (int index = 0; index < watchHistoryItems.size(); index++) {
            contentValuesArray[index] = watchHistoryItems.get(index).getContentValues();
        }
        return contentValuesArray;
    }

    /**
     * Only the response is combined; an absent request is replaced by an empty one and never takes
     * the other's values. A null argument leaves this object untouched, including null parts.
     */
    public final void merge(ListWatchHistoryResult other) {
        if (other != null) {
            if (request == null) {
                request = new ListWatchHistoryRequest();
            }
            if (response == null) {
                response = new ListWatchHistoryResponse();
            }

            response.merge(other.getResponse());
        }
    }

    public static final class ListWatchHistoryRequest {

        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("apikey")
        private String apiKey;
        @SerializedName("uid")
        private String uid;
        @SerializedName("sub_profile_id")
        private String subProfileId;
        @SerializedName("fields")
        private String fields;
        @SerializedName("offset")
        private int offset;
        @SerializedName("limit")
        private int limit;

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

        public final String getFields() {
            return fields;
        }

        public final int getOffset() {
            return offset;
        }

        public final int getLimit() {
            return limit;
        }
    }

    /**
     * Holds the reported total and the parsed item list for one page, or the running result of
     * merges.
     */
    public static final class ListWatchHistoryResponse {

        @SerializedName("total")
        private int total;
        @SerializedName("watch")
        private List<WatchHistoryItem> watchHistoryItems;

        public final int getTotal() {
            return total;
        }

        /**
         * Returns the stored list itself when present, so changes to it reach this response. When
         * the list is absent it returns a fresh empty list, and changes to that are lost.
         */
        public final List<WatchHistoryItem> getWatchHistoryItems() {
            return watchHistoryItems == null ? new ArrayList<>() : watchHistoryItems;
        }

        /**
         * The total is overwritten, not added, while items are appended in order. With 3 items and
         * total 10 here and 2 items and total 10 in the other, the result holds 5 items and total
         * 10.
         */
        public final void merge(ListWatchHistoryResponse other) {
            if (other != null) {
                total = other.getTotal();
                if (watchHistoryItems == null) {
                    watchHistoryItems = new ArrayList<>();
                }
                watchHistoryItems.addAll(other.getWatchHistoryItems());
            }
        }
    }
}
