/*
 * Maps the JSON reply to adding a program with Gson: the echoed request carries the program id
 * under "program_id", and the response body becomes a Program model.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.npvr.models.Program;

public class AddProgramResult {

    @SerializedName(value = "request")
    private Request request;

    @SerializedName(value = "response")
    private Program response;

    public Request getRequest() {
        return request;
    }

    /**
     * Returns null when the JSON has no "response" key, because Gson leaves absent fields unset.
     */
    public Program getResponse() {
        return response;
    }

    /**
     * Getters for internal classes
     **/
    public static class Request {
        @SerializedName(value = "program_id")
        private String programId;

        public String getProgramId() {
            return programId;
        }
    }
}
