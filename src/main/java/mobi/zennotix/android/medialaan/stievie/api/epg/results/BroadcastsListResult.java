/*
 * Gson-mapped result of a broadcast list call, holding the echoed request and a response whose
 * broadcasts list is the payload. getEpgBroadcasts never yields null, and getContentValues turns
 * that same list into an array of ContentValues, one per broadcast in list order.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

public class BroadcastsListResult {

    @SerializedName(value = "request")
    private BroadcastsListRequest request;
    @SerializedName(value = "response")
    private BroadcastsListResponse response;

    public BroadcastsListRequest getRequest() {
        return request;
    }

    public BroadcastsListResponse getResponse() {
        return response;
    }

    /**
     * Returns the response's own list when present, so changes to it show in this result; a
     * missing response or list gives a new empty list on each call.
     */
    public List<EpgBroadcast> getEpgBroadcasts() {
        if (response != null && response.epgBroadcasts != null) {
            return response.epgBroadcasts;
        } else {
            return new ArrayList<>();
        }
    }

    public ContentValues[] getContentValues() {
        List<ContentValues> cvs = new ArrayList<>();
        for (EpgBroadcast epgBroadcast : getEpgBroadcasts()) {
            // Each broadcast adds exactly one ContentValues entry, so the array length equals the
            // broadcast count: 3 broadcasts give a 3-element array.
            cvs.addAll(Collections.singletonList(epgBroadcast.getContentValues()));
        }
        ContentValues[] array = new ContentValues[cvs.size()];
        cvs.toArray(array);
        return array;
    }

    public static class BroadcastsListRequest {
        @SerializedName(value = "apikey")
        private String apiKey;

        public String getApiKey() {
            return apiKey;
        }
    }

    public static final class BroadcastsListResponse {

        public final List<EpgBroadcast> getEpgBroadcasts() {
            return epgBroadcasts == null ? new ArrayList<>() : epgBroadcasts;
        }

        @SerializedName(value = "broadcasts")
        private List<EpgBroadcast> epgBroadcasts;
    }
}
