/*
 * Maps one page of a program list with Gson and can accumulate several pages into one object.
 * merge folds in another page: the request's limits are summed and its offset replaced, while the
 * response's count is replaced and its programs are appended in call order. Missing request or
 * response parts are created on demand, so a freshly built instance can serve as the accumulator.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.results;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.npvr.models.Program;

public class ListProgramsResult {

    @SerializedName(value = "request")
    private Request request;

    @SerializedName(value = "response")
    private Response response;

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Throws NullPointerException when no response is set; otherwise it never returns null.
     */
    public List<Program> getPrograms() {
        return response.getPrograms();
    }

    public void merge(ListProgramsResult result) {
        if (result != null) {
            if (request == null) {
                request = new Request();
            }
            request.merge(result.getRequest());

            if (response == null) {
                response = new Response();
            }
            response.merge(result.getResponse());
        }
    }

    /**
     * Getters for internal classes
     **/
    public static class Response {
        @SerializedName(value = "count")
        private int count;

        @SerializedName(value = "programs")
        private List<Program> programs;

        public int getCount() {
            return count;
        }

        public List<Program> getPrograms() {
            // When the list is absent, a new empty list is returned and nothing added to it is
            // kept.
            return programs != null ? programs : new ArrayList<Program>();
        }

        public void merge(Response response) {
            if (response != null) {
                // The count is overwritten, not summed, so it reflects the last merged page.
                this.count = response.getCount();
                if (programs == null) {
                    programs = new ArrayList<>();
                }
                programs.addAll(response.getPrograms());
            }
        }
    }

    public static class Request {
        @SerializedName(value = "offset")
        private int offset;

        @SerializedName(value = "limit")
        private int limit;

        public int getOffset() {
            return offset;
        }

        public int getLimit() {
            return limit;
        }

        public void merge(Request request) {
            if (request != null) {
                // Example: merging two pages with limit 20 each into an empty Request gives limit
                // 20 and then 40, while the offset becomes that of the last page.
                this.limit = this.limit + request.getLimit();
                this.offset = request.getOffset();
            }
        }
    }
}
