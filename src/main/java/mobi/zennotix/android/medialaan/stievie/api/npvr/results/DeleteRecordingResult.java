/*
 * Maps the JSON reply to deleting a recording with Gson: the echoed request carries the event id,
 * and the response wraps a success flag.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.results;

import com.google.gson.annotations.SerializedName;

public class DeleteRecordingResult {

    @SerializedName(value = "request")
    private Request request;

    @SerializedName(value = "response")
    private Response response;

    public Request getRequest() {
        return request;
    }

    /**
     * Unlike the program variant, this returns the wrapper itself, so callers read isSuccess() and
     * must handle a null response.
     */
    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName(value = "success")
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }

    public static class Request {
        @SerializedName(value = "event_id")
        private String eventId;

        public String getEventId() {
            return eventId;
        }
    }
}
