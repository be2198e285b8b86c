/*
 * Gson model for the near-live response, wrapping one NearLiveResponse whose nested url, drm and
 * broadcast sections mirror the JSON keys. Outer getters delegate to the inner object and turn a
 * missing response or section into an empty string, a new empty list or false. getChannel,
 * getBroadcastId and the license server URL getter pass the innermost field through unchanged, so
 * they can return null when that field is absent. getResponse exposes the inner object directly
 * and is itself null when the JSON had no response key.
 */
package mobi.zennotix.android.medialaan.stievie.api.live.results;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the near live stream result returned from the API
 */
public class NearLiveResult
{
    /**
     * Null when the JSON lacks a response object; every outer getter checks this first.
     */
    @SerializedName("response")
    NearLiveResponse response;

    /**
     * Inner object holding the parsed payload; its getters apply the null-to-empty defaults that
     * the outer class delegates to.
     */
    public static class NearLiveResponse
    {
        /**
         * Multiplier used to turn playbackOffset, treated as seconds, into milliseconds.
         */
        private static final long SECOND_IN_MILLIS = 1000;
        @SerializedName("url")
        UrlResponse url;

        @SerializedName("drm")
        Drm drm;

        @SerializedName("broadcast")
        Broadcast broadcast;

        @SerializedName("playbackOffset")
        private long playbackOffset;

        /**
         * Primitive, so an absent geoblock key leaves it false.
         */
        @SerializedName("geoblock")
        private boolean geoblocked;

        @SerializedName("freewheelId")
        String freewheelId;

        @SerializedName("cuePoints")
        List<Integer> cuePoints;

        /**
         * A missing cuePoints key yields a newly allocated empty list per call, so adding to it
         * stores nothing.
         */
        public List<Integer> getCuePoints()
        {
            if (cuePoints != null)
            {
                return cuePoints;
            }

            return new ArrayList<>();
        }

        /**
         * TextUtils.isEmpty folds both null and "" into "".
         */
        public String getFreeWheelId()
        {
            if (TextUtils.isEmpty(freewheelId))
            {
                return "";
            }

            return freewheelId;
        }

        /**
         * Returns "" if the url section or the hls-aes-linear value is missing.
         */
        public String getHlsAesLinear()
        {
            if (url == null)
            {
                return "";
            }

            return url.hlsAesLinear == null ? "" : url.hlsAesLinear;
        }

        public String getHlsDaiAesVmap()
        {
            if (url == null)
            {
                return "";
            }

            return url.hlsDaiAesVmap == null ? "" : url.hlsDaiAesVmap;
        }

        /**
         * Walks drm, then format, then hls-aes; any missing level gives "", but the final
         * licenseServerUrl is returned without a null check.
         */
        public String getHlsAesLicenseServerUrl()
        {
            if (drm == null)
            {
                return "";
            }

            if (drm.format == null)
            {
                return "";
            }

            if (drm.format.hlsAes == null)
            {
                return "";
            }

            return drm.format.hlsAes.licenseServerUrl;
        }

        public long getPlaybackOffset()
        {
            return playbackOffset;
        }

        /**
         * Non-positive offsets are returned unconverted: 30 becomes 30000, while 0 stays 0 and -5
         * stays -5.
         */
        public long getPlaybackOffsetInMillis()
        {
            if (playbackOffset <= 0)
            {
                return playbackOffset;
            }

            return playbackOffset * SECOND_IN_MILLIS;
        }

        public boolean isGeoblocked()
        {
            return geoblocked;
        }

    }

    /**
     * Nested types are filled by Gson through reflection; their private constructors keep other
     * code from building them.
     */
    static class UrlResponse
    {
        @SerializedName("hls-aes-linear")
        private String hlsAesLinear;
        @SerializedName("hls-dai-aes-vmap")
        private String hlsDaiAesVmap;

        private UrlResponse()
        {
        }
    }

    /**
     * Mirrors the nesting drm.format.hls-aes.licenseServerUrl of the JSON.
     */
    static class Drm
    {
        @SerializedName("format")
        private Format format;

        private Drm()
        {
        }

        static class Format
        {
            @SerializedName("hls-aes")
            private HlsAes hlsAes;

            private Format()
            {
            }

            static class HlsAes
            {
                @SerializedName("licenseServerUrl")
                private String licenseServerUrl;

                private HlsAes()
                {
                }
            }
        }

    }

    /**
     * Only read through getChannel and getBroadcastId of the outer class.
     */
    static class Broadcast
    {
        @SerializedName("channel")
        private String channel;
        @SerializedName("id")
        private String id;

        private Broadcast()
        {
        }
    }

    /**
     * Delegates so the inner null-to-empty rules also cover a missing url section.
     */
    public String getHlsAesLinear()
    {
        if (response != null)
        {
            return response.getHlsAesLinear();
        }

        return "";
    }

    public String getHlsDaiAesVmap()
    {
        if (response != null)
        {
            return response.getHlsDaiAesVmap();
        }

        return "";
    }

    public String getHlsAesLicenseServerUrl()
    {
        if (response != null)
        {
            return response.getHlsAesLicenseServerUrl();
        }

        return "";
    }

    public String getFreeWheelId()
    {
        if (response != null)
        {
            return response.getFreeWheelId();
        }

        return "";
    }

    /**
     * A present broadcast section without a channel returns null here, not "".
     */
    public String getChannel()
    {
        if (response != null && response.broadcast != null)
        {
            return response.broadcast.channel;
        }

        return "";
    }

    public String getBroadcastId()
    {
        if (response != null && response.broadcast != null)
        {
            return response.broadcast.id;
        }

        return "";
    }

    /**
     * A missing response yields a fresh empty list, matching the inner getter's fallback.
     */
    public List<Integer> getCuePoints()
    {
        if (response != null)
        {
            return response.getCuePoints();
        }

        return new ArrayList<>();
    }

    public NearLiveResponse getResponse()
    {
        return response;
    }

    /**
     * False when the response object itself is missing.
     */
    public boolean isGeoblocked()
    {
        return response != null && response.isGeoblocked();
    }
}
