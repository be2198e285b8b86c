/*
 * Gson target for a paged program list reply: the echoed request plus a response with a total and
 * the programs under "videos". Pages are folded into one result by merge, which passes on to the
 * request and response merges; getContentValues and getProgramIds then flatten the combined
 * programs into database rows or ids. hasMore tells a caller whether another page may be worth
 * fetching.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.programs.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;

public class ProgramsListResult {

    @SerializedName("request")
    private ProgramsListRequest request;
    @SerializedName("response")
    private ProgramsListResponse response;

    /**
     * One ContentValues per program, in list order, in an array sized exactly; a missing response
     * gives an empty array.
     */
    public ContentValues[] getContentValues() {
        List<ContentValues> contentValuesList = new ArrayList<>();
        List<Program> programs = getPrograms();

        for (Program program : programs) {
            contentValuesList.add(program.getContentValues());
        }

        ContentValues[] result = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(result);
        return result;
    }

    public List<Program> getPrograms() {
        // Copies into a new list, so callers cannot change the response's own list; a null
        // response gives an empty list.
        List<Program> programs = new ArrayList<>();

        if (response != null) {
            programs.addAll(response.getPrograms());
        }

        return programs;
    }

    public List<String> getProgramIds() {
        List<String> ids = new ArrayList<>();
        List<Program> programs = getPrograms();

        for (Program program : programs) {
            ids.add(program.getId());
        }

        return ids;
    }

    public static class ProgramsListResponse {

        @SerializedName("total")
        private int total;
        @SerializedName("videos")
        private List<Program> programs;

        public int getTotal() {
            return total;
        }

        public List<Program> getPrograms() {
            // Created lazily so merge and callers never see null.
            if (programs == null) {
                programs = new ArrayList<>();
            }

            return programs;
        }

        public boolean hasMore() {
            // a full page of 100 programs means more may follow
            return getPrograms().size() == 100;
        }

        public void merge(ProgramsListResponse otherResponse) {
            if (otherResponse != null) {
                // The total is replaced by the latest page's value, not summed.
                total = otherResponse.getTotal();

                if (programs == null) {
                    programs = new ArrayList<>();
                }

                programs.addAll(otherResponse.getPrograms());
            }
        }
    }

    public static class ProgramsListRequest {

        @SerializedName("apikey")
        private String apiKey;
        @SerializedName("limit")
        private int limit;
        @SerializedName("offset")
        private int offset;
        @SerializedName("channels")
        private List<String> channels;
        @SerializedName("programIds")
        private List<String> programIds;
        @SerializedName("query")
        private String query;

        public String getApiKey() {
            return apiKey;
        }

        public int getLimit() {
            return limit;
        }

        public int getOffset() {
            return offset;
        }

        public List<String> getChannels() {
            if (channels == null) {
                channels = new ArrayList<>();
            }

            return channels;
        }

        public List<String> getProgramIds() {
            if (programIds == null) {
                programIds = new ArrayList<>();
            }

            return programIds;
        }

        public String getQuery() {
            return query;
        }

        public void merge(ProgramsListRequest otherRequest) {
            if (otherRequest != null) {
                // Limits add up: two pages with limit 100 each give 200. Offset, api key and query
                // are not copied and keep this request's own values.
                limit += otherRequest.limit;

                if (channels == null) {
                    channels = new ArrayList<>();
                }
                channels.addAll(otherRequest.getChannels());

                if (programIds == null) {
                    programIds = new ArrayList<>();
                }
                programIds.addAll(otherRequest.getProgramIds());
            }
        }
    }

    public ProgramsListRequest getRequest() {
        return request;
    }

    public ProgramsListResponse getResponse() {
        return response;
    }

    public void merge(ProgramsListResult otherResult) {
        if (otherResult != null) {
            // A blank result gets an empty request and response first, so merging pages into a new
            // ProgramsListResult builds up all of them.
            if (request == null) {
                request = new ProgramsListRequest();
            }
            request.merge(otherResult.getRequest());

            if (response == null) {
                response = new ProgramsListResponse();
            }
            response.merge(otherResult.getResponse());
        }
    }
}
