/*
 * Maps one page of recordings with Gson, can accumulate several pages, and can attach matching
 * video items to the recordings. merge works like the program list: limits are summed; offset,
 * count and total recorded duration come from the latest page; recordings are appended.
 * mergeRecordingDetails indexes the given video items by program OID and sets each onto the
 * recording whose episode id matches. It acts only on recordings already held, so pages merged
 * afterwards get no video items.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.results;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.npvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;

public class ListRecordingsResult {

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

    public List<Recording> getRecordings() {
        return this.response.getRecordings();
    }

    public void merge(ListRecordingsResult result) {
        if (result != null) {
            if (this.request == null) {
                this.request = new Request();
            }
            this.request.merge(result.getRequest());

            if (this.response == null) {
                this.response = new Response();
            }
            this.response.merge(result.getResponse());
        }
    }

    /**
     * Merges the recorded videoitems with the recordings in the response
     *
     * @param videoItems The videoitems to merge.
     */
    public ListRecordingsResult mergeRecordingDetails(List<VideoItem> videoItems) {
        // Null or empty input leaves every recording untouched and still returns this instance.
        if (!CollectionUtils.isEmpty(videoItems)) {

            Map<String, VideoItem> recordedVideoItemsMap = new HashMap<>();

            for (VideoItem videoItem : videoItems) {
                // If two video items share a program OID, the later one in the list takes the map
                // slot.
                recordedVideoItemsMap.put(videoItem.getProgramOID(), videoItem);
            }

            // Throws NullPointerException when no response is set, since getRecordings
            // dereferences it.
            for (Recording recording : getRecordings()) {
                VideoItem videoItem = recordedVideoItemsMap.get(recording.getEpisodeId());

                // A recording without a match keeps whatever video item it had before.
                if (videoItem != null) {
                    recording.setVideoItem(videoItem);
                }
            }
        }

        // Returns the same instance so the call can be chained.
        return this;
    }

    /**
     * Getters for internal classes
     **/
    public static class Response {
        @SerializedName(value = "count")
        private int count;

        @SerializedName(value = "total_recorded_duration")
        private long totalRecordedDuration;

        @SerializedName(value = "recordings")
        private List<Recording> recordings;

        public int getCount() {
            return count;
        }

        public long getTotalRecordedDuration() {
            return totalRecordedDuration;
        }

        public List<Recording> getRecordings() {
            // When the list is absent, a new empty list is returned and nothing added to it is
            // kept.
            return this.recordings != null ? this.recordings : new ArrayList<Recording>();
        }

        public void merge(Response response) {
            if (response != null) {
                this.count = response.getCount();
                // Count and total duration are overwritten by the merged page, not summed.
                this.totalRecordedDuration = response.getTotalRecordedDuration();
                if (recordings == null) {
                    recordings = new ArrayList<>();
                }
                recordings.addAll(response.getRecordings());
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
                // Example: starting empty and merging pages with limits 10 and 10 leaves limit 20
                // and the second page's offset.
                this.limit = this.limit + request.getLimit();
                this.offset = request.getOffset();
            }
        }
    }
}
