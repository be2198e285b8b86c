/*
 * Maps the JSON reply to adding a recording with Gson: the echoed request carries the event id
 * under "event_id", and the response body becomes a Recording model.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.npvr.models.Recording;

public class AddRecordingResult {

    @SerializedName(value = "request")
    private Request request;

    @SerializedName(value = "response")
    private Recording response;

    public Request getRequest() {
        return request;
    }

    /**
     * Returns null when the JSON has no "response" key, because Gson leaves absent fields unset.
     */
    public Recording getResponse() {
        return response;
    }

    /**
     * Getters for internal classes
     **/
    public static class Request {
        @SerializedName(value = "event_id")
        private String eventId;

        public String getEventId() {
            return eventId;
        }
    }
}
