/*
 * Gson-mapped result of a production list call, pairing the echoed request with a response that
 * carries the productions. getEpgProductions reads the response's list directly and falls back to
 * an empty list when either the response or its list is absent.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.results;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;

public class EpgProductionsListResult {
    @SerializedName(value = "request")
    private EpgProductionsListRequest request;

    @SerializedName(value = "response")
    private EpgProductionsListResponse response;

    public EpgProductionsListRequest getRequest() {
        return request;
    }

    public EpgProductionsListResponse getResponse() {
        return response;
    }

    /**
     * When present, the response's own list is returned rather than a copy; otherwise a fresh
     * empty list is returned, so the result is never null.
     */
    public List<EpgProduction> getEpgProductions() {
        if (response != null && response.productions != null) {
            return response.productions;
        } else {
            return new ArrayList<>();
        }
    }

    public static class EpgProductionsListRequest {
        @SerializedName(value = "apikey")
        private String apiKey;

        public String getApiKey() {
            return apiKey;
        }
    }

    public final static class EpgProductionsListResponse {
        @SerializedName(value = "productions")
        private List<EpgProduction> productions;

        public final List<EpgProduction> getProductions() {
            return productions == null ? new ArrayList<>() : productions;
        }
    }
}
