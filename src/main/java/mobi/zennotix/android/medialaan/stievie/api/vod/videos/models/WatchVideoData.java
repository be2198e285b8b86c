/*
 * Holds the Gson-mapped playback response: a DASH CENC stream with its asset id, DRM license
 * server URLs and custom data, and an HLS encrypted stream. VideoItem.merge reads both streams and
 * the resume offset from this object. The top-level offset getters take their values from the DASH
 * block only, so a response with only HLS reports an offset of 0.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.models;

import com.google.gson.annotations.SerializedName;

public class WatchVideoData {

    private static final long SECOND_IN_MILLIS = 1000L;

    @SerializedName("dash-cenc")
    private DashCenc dashCenc;

    @SerializedName("hls-encrypted")
    private HlsEncrypted hlsEncrypted;

    public DashCenc getDashCenc() {
        return dashCenc;
    }

    public HlsEncrypted getHlsEncrypted() {
        return hlsEncrypted;
    }

    /**
     * Returns 0 when there is no DASH block, which VideoItem.merge treats as no offset.
     */
    public long getPlaybackOffset() {
        return dashCenc != null ? dashCenc.getPlaybackOffset() : 0L;
    }

    public long getPlaybackOffsetInMillis() {
        return dashCenc != null ? dashCenc.getPlaybackOffsetInMillis() : 0L;
    }

    public static class HlsEncrypted {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class DashCenc {

        @SerializedName("url")
        private String url;

        @SerializedName("assetId")
        private String assetId;

        @SerializedName("widevineLicenseServerURL")
        private String widevineLicenseServerURL;

        @SerializedName("accessLicenseServerURL")
        private String accessLicenseServerURL;

        @SerializedName("playReadyLicenseServerURL")
        private String playReadyLicenseServerURL;

        @SerializedName("customData")
        private CustomData customData;

        @SerializedName("playbackOffset")
        private long playbackOffset;

        public CustomData getCustomData() {
            return customData;
        }

        public String getWidevineLicenseServerURL() {
            return widevineLicenseServerURL;
        }

        public String getAccessLicenseServerURL() {
            return accessLicenseServerURL;
        }

        public String getPlayReadyLicenseServerURL() {
            return playReadyLicenseServerURL;
        }

        public String getUrl() {
            return url;
        }

        public String getAssetId() {
            return assetId;
        }

        public long getPlaybackOffset() {
            return playbackOffset;
        }

        /**
         * The offset comes in seconds and is multiplied by 1,000 only when it is positive, so 90
         * becomes 90,000 ms. Zero or a negative value is returned as it is, and callers that only
         * act on positive offsets then ignore it.
         */
        public long getPlaybackOffsetInMillis() {
            if (playbackOffset <= 0) {
                return playbackOffset;

            } else {
                return playbackOffset * SECOND_IN_MILLIS; // the offset is given in seconds
            }
        }

        public static class CustomData {

            @SerializedName("merchant")
            private String merchant;

            public String getMerchant() {
                return merchant;
            }
        }
    }
}
