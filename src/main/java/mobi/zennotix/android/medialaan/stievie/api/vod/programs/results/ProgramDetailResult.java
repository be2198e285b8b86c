/*
 * Gson target for a program detail reply: the echoed request with its api key and program id, and
 * the Program found under "response". The fields are filled only by deserialization, and the
 * getters return them as read, possibly null.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.programs.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;

public class ProgramDetailResult {

    @SerializedName("request")
    private ProgramDetailRequest request;

    @SerializedName("response")
    private Program response;

    public ProgramDetailRequest getRequest() {
        return request;
    }

    public Program getResponse() {
        return response;
    }

    public static class ProgramDetailRequest {

        @SerializedName("apikey")
        private String apiKey;

        @SerializedName("programId")
        private String programId;

        public String getApiKey() {
            return apiKey;
        }

        public String getProgramId() {
            return programId;
        }
    }
}
