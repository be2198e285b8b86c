/*
 * Maps the JSON reply to deleting a program with Gson: the echoed request carries the program id,
 * and the response holds only a success flag.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.results;

import com.google.gson.annotations.SerializedName;

public class DeleteProgramResult {

    @SerializedName(value = "request")
    private Request request;

    @SerializedName(value = "response")
    private Response response;

    public Request getRequest() {
        return request;
    }

    /**
     * Unwraps the flag directly, so a reply without a "response" object raises
     * NullPointerException here instead of returning false.
     */
    public boolean getResponse() {
        return response.isSuccess();
    }

    public static class Response {
        @SerializedName(value = "success")
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }

    public static class Request {
        @SerializedName(value = "program_id")
        private String programId;

        public String getProgramId() {
            return programId;
        }
    }
}
