/*
 * Gson-mapped result of a season list call, with the echoed request (api key and ids) and a
 * response carrying the seasons. The response offers both the full list, never null, and a lookup
 * of one season by id.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.results;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgSeason;

public class SeasonsListResult {
    @SerializedName(value = "request")
    private SeasonsListRequest request;

    @SerializedName(value = "response")
    private SeasonsListResponse response;

    public SeasonsListRequest getRequest() {
        return request;
    }

    public SeasonsListResponse getResponse() {
        return response;
    }

    public final static class SeasonsListResponse {
        @SerializedName(value = "seasons")
        private List<EpgSeason> seasons;

        public final List<EpgSeason> getSeasons() {
            return seasons == null ? new ArrayList<>() : seasons;
        }

        /**
         * Walks the raw seasons field in order and returns the first season whose id equals the
         * given id, so with duplicate ids the earlier one wins; a null or empty list, or no match,
         * gives null.
         */
        public final EpgSeason findSeasonById(final String id) {
            if (!CollectionUtils.isEmpty(seasons)) {
                for (EpgSeason season : seasons) {
                    if (season.getId().equals(id)) {
                        return season;
                    }
                }
            }

            return null;
        }
    }

    public final static class SeasonsListRequest {
        @SerializedName(value = "apikey")
        private String apiKey;

        @SerializedName(value = "ids")
        private List<String> ids;

        public final String getApiKey() {
            return apiKey;
        }

        public final List<String> getIds() {
            return ids == null ? new ArrayList<>() : ids;
        }
    }
}
