/*
 * Models a paged video list reply parsed by Gson and lets several pages be folded into one.
 * getVideos copies the response's videos into a new list, and getContentValues turns each
 * VideoItem into a ContentValues row in the same order. merge grows the request and response in
 * place, creating empty ones when this result has none, so one instance can serve as an
 * accumulator that page after page is merged into.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;

public class VideosListResult {

    @SerializedName("request")
    private VideosListRequest request;

    @SerializedName("response")
    private VideosListResponse response;

    public VideosListRequest getRequest() {
        return request;
    }

    public VideosListResponse getResponse() {
        return response;
    }

    /**
     * Returns a fresh list, so callers can change it without touching the response; it is empty
     * when there is no response or no videos.
     */
    public List<VideoItem> getVideos() {
        List<VideoItem> videos = new ArrayList<>();
        if (response != null && response.videos != null) {
            videos.addAll(response.videos);
        }

        return videos;
    }

    public ContentValues[] getContentValues() {
        return getContentValues(getVideos());
    }


    /**
     * Index i of the array holds the row built from videoItems.get(i); an empty list yields a
     * zero-length array, and a null element fails on its getContentValues call.
     */
    public ContentValues[] getContentValues(List<VideoItem> videoItems) {
        ContentValues[] contentValues = new ContentValues[videoItems.size()];
        for (int i = 0; i < videoItems.size(); i++) {
            contentValues[i] = videoItems.get(i).getContentValues();
        }

        return contentValues;
    }

    /**
     * A null argument leaves this result unchanged. Otherwise the request and response are
     * combined by their private merge methods, which decide per field whether values add up,
     * append or are replaced.
     */
    public void merge(VideosListResult result) {
        if (result != null) {
            if (request == null) {
                request = new VideosListRequest();
            }
            request.merge(result.getRequest());

            if (response == null) {
                response = new VideosListResponse();
            }
            response.merge(result.getResponse());
        }
    }

    public static class VideosListRequest {
        @SerializedName("apikey")
        private String apikey;

        @SerializedName("ids")
        private List<String> ids;

        @SerializedName("channels")
        private List<String> channels;

        @SerializedName("programIds")
        private List<String> programIds;

        @SerializedName("seasonIds")
        private List<String> seasonIds;

        @SerializedName("episodeIds")
        private List<String> episodeIds;

        @SerializedName("limit")
        private int limit;

        @SerializedName("sort")
        private String sort;

        @SerializedName("sortDirection")
        private String sortDirection;

        @SerializedName("offset")
        private int offset;

        public String getApikey() {
            return apikey;
        }

        /**
         * When the list was never set, a new empty list is returned without being stored, so
         * adding to it changes nothing here; the other list getters behave the same way.
         */
        public List<String> getIds() {
            if (ids != null) {
                return ids;
            }

            return new ArrayList<>();
        }

        public List<String> getChannels() {
            if (channels != null) {
                return channels;
            }

            return new ArrayList<>();
        }

        public List<String> getProgramIds() {
            if (programIds != null) {
                return programIds;
            }

            return new ArrayList<>();
        }

        public List<String> getSeasonIds() {
            if (seasonIds != null) {
                return seasonIds;
            }

            return new ArrayList<>();
        }

        public List<String> getEpisodeIds() {
            if (episodeIds != null) {
                return episodeIds;
            }

            return new ArrayList<>();
        }

        public int getLimit() {
            return limit;
        }

        public String getSort() {
            return sort;
        }

        public String getSortDirection() {
            return sortDirection;
        }

        public int getOffset() {
            return offset;
        }

        /**
         * Limits add up, e.g. pages requested with 20 and 20 give 40, and each id list gets the
         * other's entries appended with duplicates kept. Missing lists are created first so addAll
         * has a target. apikey, sort, sortDirection and offset keep this object's values.
         */
        private void merge(VideosListRequest videosListRequest) {
            if (videosListRequest != null) {
                this.limit += videosListRequest.getLimit();

                if (this.ids == null) {
                    this.ids = new ArrayList<>();
                }
                this.ids.addAll(videosListRequest.getIds());

                if (this.channels == null) {
                    this.channels = new ArrayList<>();
                }
                this.channels.addAll(videosListRequest.getChannels());

                if (this.programIds == null) {
                    this.programIds = new ArrayList<>();
                }
                this.programIds.addAll(videosListRequest.getProgramIds());

                if (this.seasonIds == null) {
                    this.seasonIds = new ArrayList<>();
                }
                this.seasonIds.addAll(videosListRequest.getSeasonIds());

                if (this.episodeIds == null) {
                    this.episodeIds = new ArrayList<>();
                }
                this.episodeIds.addAll(videosListRequest.getEpisodeIds());
            }
        }
    }

    public static class VideosListResponse {
        @SerializedName("total")
        private int total;

        @SerializedName("videos")
        private List<VideoItem> videos;

        public int getTotal() {
            return total;
        }

        public List<VideoItem> getVideos() {
            if (videos != null) {
                return videos;
            } else {
                return new ArrayList<>();
            }

        }

        /**
         * total is replaced by the incoming value rather than summed, so after folding in pages
         * that each report 120, total is 120 while videos holds every page's items in arrival
         * order.
         */
        private void merge(VideosListResponse response) {
            if (response != null) {
                this.total = response.getTotal();

                if (this.videos == null) {
                    this.videos = new ArrayList<>();
                }
                videos.addAll(response.getVideos());
            }
        }
    }
}
