/*
 * Gson model of the versions reply. It holds an echoed request id and a response with recommended
 * and required version strings plus an optional config block. The top-level getters reach into
 * response.config and return built-in fallbacks when either object is absent, so
 * VersionsApiManager can store the values without null checks. validate separately checks that
 * both version strings are present.
 */
package mobi.zennotix.android.medialaan.stievie.api.versions.results;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;

public class GetVersionsResult {
    @SerializedName(value = "request")
    private GetVersionsRequest request;
    @SerializedName(value = "response")
    private GetVersionsResponse response;

    public GetVersionsRequest getRequest() {
        return request;
    }

    /**
     * Null when the reply had no response object; the convenience getters below guard against
     * that.
     */
    public GetVersionsResponse getResponse() {
        return response;
    }

    /**
     * Returns null, not a fallback, when no config came back, and callers receive that null as is.
     */
    public String getGeoblockProbeURL() {
        if (response != null && response.config != null) {
            return response.config.getGeoblockProbeURL();
        }
        return null;
    }

    public String getGeoblockProbePremiumURL() {
        if (response != null && response.config != null) {
            return response.config.getGeoblockProbePremiumURL();
        }
        return null;
    }

    /**
     * Fallbacks apply only when response or config is missing. A config that lacks a single key
     * yields Gson's field default of 0 instead of the fallback.
     */
    public int getWatchHistoryInterval() {
        if (response != null && response.config != null) {
            return response.config.getWatchHistoryInterval();
        }
        return /* fallback value */ 20;
    }

    public long getStreamliveFallbackWindowInMilliSeconds() {
        if (response != null && response.config != null) {
            return response.config.getStreamliveFallbackWindowInMilliSeconds();
        }
        // The fallback is two hours: 2 x 60 x 60 x 1000 = 7,200,000 ms.
        return /* fallback value */ 2 * 60 * 60 * 1000;
    }

    public int getMaximumLeadsInMijnStievie() {
        if (response != null && response.config != null) {
            return response.config.getMaximumLeadsInMijnStievie();
        }
        // This and the remaining limits fall back to constants kept in UserRepository, the same
        // store the values are written to.
        return /* fallback value */ UserRepository.FALLBACK_MAX_LEAD_MY_STIEVIE;
    }

    public int getMaximumRecommendationsAtVodPlaybackStop() {
        if (response != null && response.config != null) {
            return response.config.getMaximumRecommendationsAtVodPlaybackStop();
        }
        return /* fallback value */ UserRepository.FALLBACK_MAX_RECOMMENDATIONS_PLAYER;
    }

    public int getMaximumRecommendationsInDetailPage() {
        if (response != null && response.config != null) {
            return response.config.getMaximumRecommendationsInDetailPage();
        }
        return /* fallback value */ UserRepository.FALLBACK_MAX_RECOMMENDATIONS_DETAIL;
    }

    public int getMaximumLeadAlternativesInMijnStievie() {
        if (response != null && response.config != null) {
            return response.config.getMaximumLeadAlternativesInMijnStievie();
        }
        return /* fallback value */ UserRepository.FALLBACK_MAX_ALTERNATIVES_LEAD_MY_STIEVIE;
    }

    public int getMaximumRecommendationsInMijnStievie() {
        if (response != null && response.config != null) {
            return response.config.getMaximumRecommendationsInMijnStievie();
        }
        return /* fallback value */ UserRepository.FALLBACK_MAX_RECOMMENDATIONS_MY_STIEVIE;
    }

    // Valid when a response with both a recommended and a required version is present
    public static boolean validate(GetVersionsResult versionsResult) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one fails the check,
        // and the config block is not required.
        return versionsResult != null &&
                versionsResult.getResponse() != null &&
                !TextUtils.isEmpty(versionsResult.getResponse().getRecommended()) &&
                !TextUtils.isEmpty(versionsResult.getResponse().getRequired());
    }

    /**
     * Holds only the id echoed back in the request part of the reply.
     */
    public static class GetVersionsRequest {
        @SerializedName(value = "id")
        private String id;

        public String getId() {
            return id;
        }
    }

    public static class GetVersionsResponse {

        /**
         * DateUtils.SECOND_IN_MILLIS is 1000, used to turn the live fallback window from seconds
         * into milliseconds.
         */
        private static final long SECOND_IN_MILLIS = DateUtils.SECOND_IN_MILLIS;

        @SerializedName(value = "id")
        private String id;
        @SerializedName(value = "recommended")
        private String recommended;
        @SerializedName(value = "required")
        private String required;
        @SerializedName(value = "config")
        private Config config;

        public String getId() {
            return id;
        }

        public String getRequired() {
            return required;
        }

        public String getRecommended() {
            return recommended;
        }

        public Config getConfig() {
            return config;
        }

        /**
         * Tuning values delivered with the versions reply. Only the live fallback window is
         * converted, and the rest are returned as sent.
         */
        public static class Config {
            @SerializedName(value = "geoblockProbeURL")
            private String geoblockProbeURL;
            @SerializedName(value = "geoblockProbePremiumURL")
            private String geoblockProbePremiumURL;
            @SerializedName(value = "watchHistoryInterval")
            private int watchHistoryInterval;
            @SerializedName(value = "streamliveFallbackWindowInSeconds")
            private int streamliveFallbackWindowInSeconds; // in seconds
            @SerializedName(value = "maximumLeadsInMijnStievie")
            private int maximumLeadsInMijnStievie; // amount of items
            @SerializedName(value = "maximumRecommendationsAtVodPlaybackStop")
            private int maximumRecommendationsAtVodPlaybackStop; // amount of items
            @SerializedName(value = "maximumRecommendationsInDetailPage")
            private int maximumRecommendationsInDetailPage; // amount of items
            @SerializedName(value = "maximumLeadAlternativesInMijnStievie")
            private int maximumLeadAlternativesInMijnStievie; // amount of items
            @SerializedName(value = "maximumRecommendationsInMijnStievie")
            private int maximumRecommendationsInMijnStievie; // amount of items

            public String getGeoblockProbeURL() {
                return geoblockProbeURL;
            }

            public String getGeoblockProbePremiumURL() {
                return geoblockProbePremiumURL;
            }

            public int getWatchHistoryInterval() {
                return watchHistoryInterval;
            }

            /**
             * Raw seconds as sent; the top-level getter uses the converted millisecond form below.
             */
            public int getStreamliveFallbackWindowInSeconds() {
                return streamliveFallbackWindowInSeconds;
            }

            /**
             * The int field is multiplied by a long, so the product is computed as a long. For
             * example, 7200 seconds gives 7,200,000 ms.
             */
            public long getStreamliveFallbackWindowInMilliSeconds() {
                return streamliveFallbackWindowInSeconds * SECOND_IN_MILLIS;
            }

            public int getMaximumLeadsInMijnStievie() {
                return maximumLeadsInMijnStievie;
            }

            public int getMaximumRecommendationsAtVodPlaybackStop() {
                return maximumRecommendationsAtVodPlaybackStop;
            }

            public int getMaximumRecommendationsInDetailPage() {
                return maximumRecommendationsInDetailPage;
            }

            public int getMaximumLeadAlternativesInMijnStievie() {
                return maximumLeadAlternativesInMijnStievie;
            }

            public int getMaximumRecommendationsInMijnStievie() {
                return maximumRecommendationsInMijnStievie;
            }

        }

    }

}
