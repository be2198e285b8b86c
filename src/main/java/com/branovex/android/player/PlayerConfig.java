/*
 * Holds the settings for one playback session and carries them between Android components as a
 * Parcelable. The settings cover the content URL and format, start and clipping positions, track
 * and language choices, codec and size filters, buffer, live, network, trickplay and DRM
 * configuration, request parameters, side-loaded tracks and metadata. Callers create instances
 * through the nested Builder, since the private constructor accepts only a Builder, or rebuild
 * them from a Parcel through CREATOR. A Builder starts from a URL, from a copy of an existing
 * config, or from a Bundle of string keys that applyBundle type-checks one by one. Builder.build
 * fills in the content type from the URL through guessFormat when none was given, and fails if it
 * still cannot find one. writeToParcel and the Parcel constructor must walk the fields in the same
 * order, and equals and hashCode compare every instance field except analyticsData.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.utils.BundleUtil;
import com.branovex.logging.Logger;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.android.ads.ProviderInfo;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every field is public and final and is set once in a constructor; only
 * useStandaloneMediaClock and analyticsData can be reassigned after construction. The Bundle and
 * JSONObject fields are the same references the builder held, not copies.
 */
public class PlayerConfig implements Parcelable {

    /**
     * Log tag used for the metadata parse failure and the guessFormat messages.
     */
    private static final String TAG = "PlayerConfig";
    /**
     * Fallback for guessFormat. It matches a lower-cased last path segment that ends in
     * manifest(format=...) and captures the text inside the parentheses; for example,
     * manifest(format=m3u8-aapl) captures m3u8-aapl.
     */
    private static final Pattern formatPattern = Pattern.compile(".*manifest\\(format=([a-zA-z0-9-]+)\\)");
    /**
     * Format code as documented on guessFormat. A config produced by Builder.build never holds -1
     * here, because build either guesses a format or throws.
     */
    public final int contentType;

    /**
     * Start position taken from the builder. The builder default is 0, and applyBundle accepts it
     * only as a boxed Long.
     */
    public final long positionToPlay;
    /**
     * Both clipping bounds default to C.TIME_UNSET in the builder, ExoPlayer's marker for an unset
     * time, so an unclipped config keeps that value.
     */
    public final long clippingStart;
    public final long clippingEnd;

    public final float audioVolume;

    /**
     * Track selection indices. The builder defaults are -2 for every group index, -1 for the
     * subtitle track index and 0 for the audio track index. All are plain ints with no range check
     * anywhere in this class.
     */
    public final int videoTrackGroupIdx;

    public final int audioTrackGroupIdx;
    public final int audioTrackIdx;

    public final int subtitleTrackGroupIdx;
    public final int subtitleTrackIdx;

    /**
     * The builder default is read from PlayerSDK.bufferMode when each Builder object is created,
     * not when this class loads.
     */
    public final int videoCodecFilter;

    /**
     * abrConfiguration defaults to null in the builder. The buffer, live, network and trickplay
     * configurations default to the matching SdkConstants values.
     */
    public final AbrConfiguration abrConfiguration;
    public final BufferConfiguration bufferConfiguration;
    public final LiveConfiguration liveConfiguration;
    public final NetworkConfiguration networkConfiguration;
    public final TrickplayConfiguration trickplayConfiguration;
    public final boolean trickplayEnabled;
    /**
     * The builder default comes from PlayerSDK.dummySurfaceAllowed.
     */
    public final boolean enableDashEventCallback;
    /**
     * This is null unless an adverts Bundle was supplied. Only its extras Bundle is written to a
     * parcel, and a new ProviderInfo is built from that bundle when the parcel is read back.
     */
    public final ProviderInfo advertsData;

    /**
     * Starts playback as soon as the player is ready (default: true).
     */
    public final boolean startPlaying;

    /**
     * mergeVideoTracks defaults from PlayerSDK.adaptiveEnabled,
     * workaroundEveryVideoFrameIsSyncFrame from PlayerSDK.hdcpEnforced and clipPeriods from
     * PlayerSDK.tunnelingEnabled. Each value is sampled when a Builder is created.
     */
    public final boolean mergeVideoTracks;
    /**
     * Enables a workaround which treats every video frame as sync frame (I-frame).
     */
    public final boolean workaroundEveryVideoFrameIsSyncFrame;

    /**
     * Whether periods are clipped.
     */
    public final boolean clipPeriods;

    /**
     * The builder default is 0; applyBundle reads it from INTENT_ANALYTICS_SESSION_TYPE as an
     * Integer.
     */
    public final int analyticsSessionType;

    public final String downloadFolder;

    /**
     * Builder(String) and Builder(Bundle) store the URL through setUrl, so it is non-empty on
     * those paths; the copy constructor takes it over as it is.
     */
    public final String url;
    /**
     * Both default to null and are read as plain strings from INTENT_CONFIGURATION_URL and
     * INTENT_CONFIGURATION_ID; nothing in this class parses or checks them.
     */
    public final String configurationUrl;
    public final String configurationId;
    /**
     * Allows tunneled video playback
     */
    public final boolean tunnelingEnabled;

    /**
     * List of preferred codecs
     */
    public final List<MediaCodecInfo> preferredCodecInfos;
    public final String userId;
    /**
     * The builder default comes from PlayerSDK.surfaceSize.
     */
    public final Point videoSizeFilter;
    public final boolean live;
    public final boolean threeSixty;
    /**
     * applyBundle fills this in a fixed order: subtitle bundles first, then the
     * INTENT_SIDELOADED_TRACKS_ARRAYLIST entries, then one thumbnail track if thumbnail data was
     * given.
     */
    public final List<SideloadedTrack> sideloadedTracks;
    /**
     * Optional meta data
     */
    public final JSONObject metadata;
    /**
     * The four request-parameter bundles. headerParams takes the builder's contentParameters,
     * contentParams takes segmentParameters, contentQueryParams takes contentQueryParameters and
     * segmentParams takes segmentQueryParameters. Builder(PlayerConfig) maps them back the same
     * way, so copying a config through a builder keeps each bundle in its field.
     */
    public final Bundle headerParams;
    public final Bundle contentParams;
    public final Bundle contentQueryParams;
    public final Bundle segmentParams;
    public final DrmConfiguration drmConfiguration;

    public final String preferredTextLanguage;
    public final String preferredAudioLanguage;

    /**
     * Preserves the player view surface on dispose.
     * <p>
     * Defaults to false.
     */
    public final boolean preservePlayerViewSurface;
    public final boolean pushBlackScreenOnDispose;

    /**
     * Not final, so it may be changed after build. equals, hashCode and the parcel all use its
     * current value.
     */
    public boolean useStandaloneMediaClock;

    /**
     * Not final, and left out of the parcel, equals and hashCode. A config recreated from a parcel
     * therefore has null here, and two configs that differ only in this field compare equal.
     */
    public AnalyticsMetaData analyticsData;

    /**
     * Copies every builder field. It is reached only from Builder.build, after the content type
     * has been settled.
     */
    private PlayerConfig(Builder builder) {
        this.positionToPlay = builder.positionToPlay;
        this.clippingStart = builder.clippingStart;
        this.clippingEnd = builder.clippingEnd;
        this.subtitleTrackGroupIdx = builder.subtitleTrackGroupIndex;
        this.subtitleTrackIdx = builder.subtitleTrackIndex;
        this.audioTrackGroupIdx = builder.audioTrackGroupIndex;
        this.audioTrackIdx = builder.audioTrackIndex;
        this.audioVolume = builder.audioVolume;
        this.videoTrackGroupIdx = builder.videoTrackGroupIndex;
        this.abrConfiguration = builder.abrConfiguration;
        this.bufferConfiguration = builder.bufferConfiguration;
        this.mergeVideoTracks = builder.mergeVideoTracks;
        this.workaroundEveryVideoFrameIsSyncFrame = builder.workaroundEveryVideoFrameIsSyncFrame;
        this.clipPeriods = builder.clipPeriods;
        this.videoCodecFilter = builder.videoCodecFilter;
        this.videoSizeFilter = builder.videoSizeFilter;
        // A null list becomes an empty one, and both cases are wrapped read-only so holders of the
        // config cannot add or remove codec entries. The wrapper is a view of the builder's list
        // rather than a copy.
        this.preferredCodecInfos = Collections.unmodifiableList(builder.preferredCodecInfos == null ? new ArrayList<>() : builder.preferredCodecInfos);
        this.downloadFolder = builder.downloadFolder;
        this.tunnelingEnabled = builder.tunnelingEnabled;
        this.analyticsSessionType = builder.analyticsSessionType;
        this.userId = builder.userId;
        this.liveConfiguration = builder.liveConfiguration;
        this.networkConfiguration = builder.networkConfiguration;
        this.trickplayConfiguration = builder.trickplayConfiguration;
        this.trickplayEnabled = builder.trickplayEnabled;
        this.enableDashEventCallback = builder.enableDashEventCallback;
        this.advertsData = builder.advertsData;
        this.configurationUrl = builder.configurationUrl;
        this.configurationId = builder.configurationId;

        this.url = builder.contentUrl;
        this.contentType = builder.contentType;
        this.startPlaying = builder.startPlaying;
        this.live = builder.live;
        this.threeSixty = builder.threeSixty;
        this.preferredTextLanguage = builder.preferredTextLanguage;
        this.preferredAudioLanguage = builder.preferredAudioLanguage;
        // Gets the same null-to-empty and read-only handling as the codec list. applyBundle always
        // leaves a list here, while Builder(String) leaves null, which becomes empty.
        this.sideloadedTracks = Collections.unmodifiableList(builder.sideloadedTracks == null ? new ArrayList<>() : builder.sideloadedTracks);
        this.metadata = builder.metadata;
        // Field names differ between the builder and the config here; see the field comment on
        // headerParams for the full mapping.
        this.headerParams = builder.contentParameters;
        this.contentParams = builder.segmentParameters;
        this.contentQueryParams = builder.contentQueryParameters;
        this.segmentParams = builder.segmentQueryParameters;
        this.drmConfiguration = builder.drmConfiguration;
        this.preservePlayerViewSurface = builder.preservePlayerViewSurface;
        this.pushBlackScreenOnDispose = builder.pushBlackScreenOnDispose;
        this.useStandaloneMediaClock = builder.useStandaloneMediaClock;
        this.analyticsData = builder.analyticsMetaData;
    }

    /**
     * Rebuilds a config from a parcel written by writeToParcel. Each read must match the type and
     * position of the matching write. Adding, removing or reordering a field on one side only
     * shifts every later read and corrupts the result.
     */
    protected PlayerConfig(Parcel in) {
        this.positionToPlay = in.readLong();
        this.clippingStart = in.readLong();
        this.clippingEnd = in.readLong();
        this.subtitleTrackGroupIdx = in.readInt();
        this.subtitleTrackIdx = in.readInt();
        this.audioTrackGroupIdx = in.readInt();
        this.audioTrackIdx = in.readInt();
        this.audioVolume = in.readFloat();
        this.videoTrackGroupIdx = in.readInt();
        // Each nested Parcelable is read with its own type's class loader, which readParcelable
        // uses to find that class.
        this.abrConfiguration = in.readParcelable(AbrConfiguration.class.getClassLoader());
        this.bufferConfiguration = in.readParcelable(BufferConfiguration.class.getClassLoader());
        // Booleans travel as ints, with 1 for true and 0 for false, so any non-zero int reads back
        // as true.
        this.mergeVideoTracks = in.readInt() != 0;
        this.workaroundEveryVideoFrameIsSyncFrame = in.readInt() != 0;
        this.clipPeriods = in.readInt() != 0;
        this.videoCodecFilter = in.readInt();
        this.videoSizeFilter = in.readParcelable(Point.class.getClassLoader());
        // Reads back the list written by writeList, using MediaCodecInfo's class loader for the
        // elements.
        this.preferredCodecInfos = in.readArrayList(MediaCodecInfo.class.getClassLoader());
        this.downloadFolder = in.readString();
        this.tunnelingEnabled = in.readInt() != 0;
        this.analyticsSessionType = in.readInt();
        this.userId = in.readString();
        this.liveConfiguration = in.readParcelable(LiveConfiguration.class.getClassLoader());
        this.networkConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.trickplayConfiguration = in.readParcelable(TrickplayConfiguration.class.getClassLoader());
        this.trickplayEnabled = in.readInt() != 0;
        this.enableDashEventCallback = in.readInt() != 0;
        // A null bundle means no adverts data was written; otherwise a new ProviderInfo is built
        // from it.
        Bundle advertsBundle = in.readParcelable(Bundle.class.getClassLoader());
        if (advertsBundle != null) {
            this.advertsData = new ProviderInfo(advertsBundle);
        } else {
            this.advertsData = null;
        }
        this.configurationUrl = in.readString();
        this.configurationId = in.readString();

        this.url = in.readString();
        this.contentType = in.readInt();
        this.startPlaying = in.readInt() != 0;
        this.live = in.readInt() != 0;
        this.threeSixty = in.readInt() != 0;
        this.preferredTextLanguage = in.readString();
        this.preferredAudioLanguage = in.readString();
        this.sideloadedTracks = in.readArrayList(SideloadedTrack.class.getClassLoader());
        // Metadata travels as its JSON string. A string that fails to parse is logged and leaves
        // metadata null instead of failing the whole read. This differs from applyBundle, which
        // throws for bad JSON.
        String metaDataJson = in.readString();
        if (metaDataJson != null) {
            JSONObject metadata = null;
            try {
                metadata = new JSONObject(metaDataJson);
            } catch (JSONException e) {
                Logger.e(TAG, "Exception reading metadata: " + e);
            }
            this.metadata = metadata;
        } else {
            this.metadata = null;
        }
        // The four parameter bundles come back in the same order writeToParcel wrote them, each
        // possibly null.
        this.headerParams = in.readParcelable(Bundle.class.getClassLoader());
        this.contentParams = in.readParcelable(Bundle.class.getClassLoader());
        this.contentQueryParams = in.readParcelable(Bundle.class.getClassLoader());
        this.segmentParams = in.readParcelable(Bundle.class.getClassLoader());
        this.drmConfiguration = in.readParcelable(DrmConfiguration.class.getClassLoader());
        this.preservePlayerViewSurface = in.readInt() != 0;
        this.pushBlackScreenOnDispose = in.readInt() != 0;
        // This is the last field in the parcel; analyticsData is not read and stays null.
        this.useStandaloneMediaClock = in.readInt() != 0;
    }

    /**
     * Returns 0 for DASH, 1 for HLS, 2 for Smooth Streaming, 3 for progressive files and -1 if the
     * format cannot be guessed.
     */
    public static int guessFormat(String url) {
        // Null is rejected up front with a NullPointerException that carries a message.
        if (url == null) {
            throw new NullPointerException("NULL url not permitted!");
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            url = path;
        } else {
            Logger.e(TAG, "Unable to extract last path segment from " + url);
        }

        // Lower-casing makes the suffix checks case-insensitive; Index.M3U8 becomes index.m3u8 and
        // returns 1.
        url = url.toLowerCase();

        if (url.endsWith("m3u8")) {
            return 1;
        } else if (url.endsWith("mpd")) {
            return 0;
        } else if (url.endsWith("manifest")) {
            return 2;
        } else if (url.endsWith(".mp4")
                || url.endsWith(".mp3")
                || url.endsWith(".ismv")
                || url.endsWith(".aac")
                || url.endsWith(".piff")
                || url.endsWith(".webm")) {
            // Progressive means the segment ends in .mp4, .mp3, .ismv, .aac, .piff or .webm.
            return 3;
        } else {
            // Last resort. A segment such as manifest(format=mpd-time-csf) matches formatPattern,
            // its captured text contains mpd, and 0 is returned. Captured text containing m3u8
            // gives 1, and anything else falls through to -1.
            Matcher matcher = formatPattern.matcher(url);
            if (matcher.matches()) {
                String format = matcher.group(1);
                if (format.contains("mpd")) {
                    return 0;
                } else if (format.contains("m3u8")) {
                    return 1;
                }
            }

            // -1 is the not-found value that Builder.build turns into an IllegalArgumentException.
            Logger.e(TAG, "Unable to guess format for URL: " + url + ". Please specify the content type explicitly.");
            return -1;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content description
        // bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor; any new field must be added
        // at the same position in both places.
        dest.writeLong(this.positionToPlay);
        dest.writeLong(this.clippingStart);
        dest.writeLong(this.clippingEnd);
        dest.writeInt(this.subtitleTrackGroupIdx);
        dest.writeInt(this.subtitleTrackIdx);
        dest.writeInt(this.audioTrackGroupIdx);
        dest.writeInt(this.audioTrackIdx);
        dest.writeFloat(this.audioVolume);
        dest.writeInt(this.videoTrackGroupIdx);
        dest.writeParcelable(this.abrConfiguration, flags);
        dest.writeParcelable(this.bufferConfiguration, flags);
        dest.writeInt(this.mergeVideoTracks ? 1 : 0);
        dest.writeInt(this.workaroundEveryVideoFrameIsSyncFrame ? 1 : 0);
        dest.writeInt(this.clipPeriods ? 1 : 0);
        dest.writeInt(this.videoCodecFilter);
        dest.writeParcelable(this.videoSizeFilter, flags);
        // The list goes out with writeList and comes back through readArrayList in the Parcel
        // constructor.
        dest.writeList(this.preferredCodecInfos);
        dest.writeString(this.downloadFolder);
        dest.writeInt(this.tunnelingEnabled ? 1 : 0);
        dest.writeInt(this.analyticsSessionType);
        dest.writeString(this.userId);
        dest.writeParcelable(this.liveConfiguration, flags);
        dest.writeParcelable(this.networkConfiguration, flags);
        dest.writeParcelable(this.trickplayConfiguration, flags);
        dest.writeInt(this.trickplayEnabled ? 1 : 0);
        dest.writeInt(this.enableDashEventCallback ? 1 : 0);
        // Only the extras Bundle of the adverts data is written, or null when there is none.
        dest.writeParcelable(this.advertsData != null ? this.advertsData.extras : null, flags);
        dest.writeString(this.configurationUrl);
        dest.writeString(this.configurationId);

        dest.writeString(this.url);
        dest.writeInt(this.contentType);
        dest.writeInt(this.startPlaying ? 1 : 0);
        dest.writeInt(this.live ? 1 : 0);
        dest.writeInt(this.threeSixty ? 1 : 0);
        dest.writeString(this.preferredTextLanguage);
        dest.writeString(this.preferredAudioLanguage);
        dest.writeList(this.sideloadedTracks);
        // metadata is flattened to its JSON text, and a missing object is written as a null
        // string.
        dest.writeString(metadata != null ? metadata.toString() : null);
        dest.writeParcelable(this.headerParams, flags);
        dest.writeParcelable(this.contentParams, flags);
        dest.writeParcelable(this.contentQueryParams, flags);
        dest.writeParcelable(this.segmentParams, flags);
        dest.writeParcelable(this.drmConfiguration, flags);
        dest.writeInt(this.preservePlayerViewSurface ? 1 : 0);
        dest.writeInt(this.pushBlackScreenOnDispose ? 1 : 0);
        dest.writeInt(this.useStandaloneMediaClock ? 1 : 0);
    }

    /**
     * Collects settings in fields, then build() settles the content type and creates the config.
     * build may be called more than once; each call creates a new PlayerConfig from the current
     * field values.
     */
    public static final class Builder {
        /**
         * applyBundle keeps it unless a Long is given for the key.
         */
        long clippingStart = C.TIME_UNSET;
        /**
         * These defaults apply on the Builder(String) path and to any key applyBundle does not
         * find; the copy constructor overwrites all of them.
         */
        long clippingEnd = C.TIME_UNSET;
        /**
         * positionToPlay, contentType, startPlaying, abrConfiguration, drmConfiguration and
         * analyticsMetaData are public, so callers can set them directly between construction and
         * build. The other fields are package-private.
         */
        public long positionToPlay = 0;
        int subtitleTrackGroupIndex = -2;
        int subtitleTrackIndex = -1;
        int audioTrackGroupIndex = -2;
        int audioTrackIndex = 0;
        int videoTrackGroupIndex = -2;
        /**
         * Read from PlayerSDK each time a Builder is created, because instance field initializers
         * run at construction time.
         */
        int videoCodecFilter = PlayerSDK.bufferMode;
        float audioVolume = 1f;

        /**
         * Fills the builder from Bundle keys. It throws NullPointerException for a null bundle or
         * a missing URL, and IllegalArgumentException for a value of the wrong type or invalid
         * metadata JSON.
         */
        public Builder(Bundle bundle) {
            applyBundle(bundle);
        }

        /**
         * Creates a new PlayerConfig.Builder based on the current configuration
         */
        public Builder(PlayerConfig config) {
            // A null config is rejected with a message before any field is copied.
            if (config == null) {
                throw new NullPointerException("Null PlayerConfig not permitted!");
            }
            positionToPlay = config.positionToPlay;
            clippingStart = config.clippingStart;
            clippingEnd = config.clippingEnd;
            subtitleTrackGroupIndex = config.subtitleTrackGroupIdx;
            subtitleTrackIndex = config.subtitleTrackIdx;
            audioTrackGroupIndex = config.audioTrackGroupIdx;
            audioTrackIndex = config.audioTrackIdx;
            audioVolume = config.audioVolume;
            videoTrackGroupIndex = config.videoTrackGroupIdx;
            abrConfiguration = config.abrConfiguration;
            bufferConfiguration = config.bufferConfiguration;
            mergeVideoTracks = config.mergeVideoTracks;
            workaroundEveryVideoFrameIsSyncFrame = config.workaroundEveryVideoFrameIsSyncFrame;
            clipPeriods = config.clipPeriods;
            videoCodecFilter = config.videoCodecFilter;
            // Both lists are copied as the read-only wrappers the config holds. The new
            // PlayerConfig wraps them once more, so a config built from this builder cannot change
            // them either.
            preferredCodecInfos = config.preferredCodecInfos;
            videoSizeFilter = config.videoSizeFilter;
            downloadFolder = config.downloadFolder;
            tunnelingEnabled = config.tunnelingEnabled;
            analyticsSessionType = config.analyticsSessionType;
            userId = config.userId;
            liveConfiguration = config.liveConfiguration;
            networkConfiguration = config.networkConfiguration;
            trickplayConfiguration = config.trickplayConfiguration;
            trickplayEnabled = config.trickplayEnabled;
            enableDashEventCallback = config.enableDashEventCallback;
            advertsData = config.advertsData;
            configurationUrl = config.configurationUrl;
            configurationId = config.configurationId;

            contentUrl = config.url;
            contentType = config.contentType;
            startPlaying = config.startPlaying;
            live = config.live;
            threeSixty = config.threeSixty;
            preferredTextLanguage = config.preferredTextLanguage;
            preferredAudioLanguage = config.preferredAudioLanguage;
            sideloadedTracks = config.sideloadedTracks;
            metadata = config.metadata;
            // Reverses the field mapping used by the PlayerConfig constructor, so each bundle
            // lands back in the same config field after build.
            contentParameters = config.headerParams;
            segmentParameters = config.contentParams;
            contentQueryParameters = config.contentQueryParams;
            segmentQueryParameters = config.segmentParams;
            drmConfiguration = config.drmConfiguration;
            preservePlayerViewSurface = config.preservePlayerViewSurface;
            pushBlackScreenOnDispose = config.pushBlackScreenOnDispose;
            useStandaloneMediaClock = config.useStandaloneMediaClock;
            analyticsMetaData = config.analyticsData;
        }

        /**
         * Creates a new PlayerConfig.Builder
         *
         * @param url the url to play back
         */
        public Builder(String url) {
            // contentType stays -1 on this path, so build falls back to guessFormat unless the
            // caller sets contentType first.
            this.setUrl(url);
        }

        /**
         * These fields are declared after the constructors, but Java runs their initializers
         * before any constructor body, so constructors see these defaults and can overwrite them.
         */
        public AbrConfiguration abrConfiguration = null;
        BufferConfiguration bufferConfiguration = SdkConstants.bufferConfiguration;
        LiveConfiguration liveConfiguration = SdkConstants.liveConfiguration;
        NetworkConfiguration networkConfiguration = SdkConstants.networkConfiguration;
        TrickplayConfiguration trickplayConfiguration = SdkConstants.trickplayConfiguration;
        boolean trickplayEnabled = false;
        boolean enableDashEventCallback = PlayerSDK.dummySurfaceAllowed;
        ProviderInfo advertsData = null;
        /**
         * -1 means no explicit format was given; build then guesses one from contentUrl.
         */
        public int contentType = -1;
        int analyticsSessionType = 0;
        Point videoSizeFilter = PlayerSDK.surfaceSize;
        List<MediaCodecInfo> preferredCodecInfos = null;
        String downloadFolder = null;
        boolean mergeVideoTracks = PlayerSDK.adaptiveEnabled;
        boolean workaroundEveryVideoFrameIsSyncFrame = PlayerSDK.hdcpEnforced;
        boolean clipPeriods = PlayerSDK.tunnelingEnabled;
        public boolean startPlaying = true;
        boolean tunnelingEnabled = false;
        String userId = null;
        String configurationUrl = null;
        String configurationId = null;
        String contentUrl = null;
        boolean live = false;
        boolean threeSixty = false;
        String preferredTextLanguage = null;
        String preferredAudioLanguage = null;
        List<SideloadedTrack> sideloadedTracks = null;
        JSONObject metadata = null;
        public DrmConfiguration drmConfiguration = null;
        Bundle contentParameters = null;
        Bundle segmentParameters = null;
        Bundle contentQueryParameters = null;
        Bundle segmentQueryParameters = null;
        boolean preservePlayerViewSurface = false;
        boolean pushBlackScreenOnDispose = false;
        boolean useStandaloneMediaClock = false;
        public AnalyticsMetaData analyticsMetaData = null;

        /**
         * Returns the default value for a missing value and throws if the value has the wrong type.
         */
        private static Object checkValue(Object value, Class<?> cls, Object defaultValue,
                                         String errorMessage) {
            // A missing key and a key mapped to null both give the default. For example, value
            // Integer 5 with Integer.class returns 5, while value Long 5L with Integer.class
            // throws with errorMessage, because Integer is not assignable from Long.
            if (value == null) {
                return defaultValue;
            } else {
                if (cls.isAssignableFrom(value.getClass())) {
                    return value;
                } else {
                    throw new IllegalArgumentException(errorMessage);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private Builder applyBundle(Bundle bundle) {
            // A null bundle is rejected before any key is read.
            if (bundle == null) {
                throw new NullPointerException("Null Bundle not permitted!");
            }

            // The URL is checked first, with no default, so a bundle without INTENT_URL fails
            // before any other key is read; setUrl stores the URL later.
            if (((String) checkValue(bundle.get("INTENT_URL"), String.class, null,
                    "Expected a String for the value of INTENT_URL")) == null) {
                throw new NullPointerException("No URL specified. Use SdkConsts.INTENT_URL to " +
                        "inject the playback URL");
            }

            // Each scalar read passes the current field value as the default, so an absent key
            // keeps the builder default. The cast unboxes the result, and a value of the wrong box
            // type, such as an Integer for a boolean key, is rejected by checkValue before the
            // cast is reached.
            startPlaying = (boolean) checkValue(bundle.get("INTENT_START_PLAYING"),
                    Boolean.class, startPlaying,
                    "Expected a Boolean for the value of INTENT_START_PLAYING");


            drmConfiguration = (DrmConfiguration) checkValue(bundle
                            .get("INTENT_DRM_CONFIGURATION"), DrmConfiguration.class,
                    drmConfiguration,
                    "Expected a DrmConfiguration for the value of INTENT_DRM_CONFIGURATION");

            // Long keys need a boxed Long in the bundle; an Integer such as 5 put with putInt is
            // rejected rather than widened.
            positionToPlay = (Long) checkValue(bundle.get("INTENT_POSITION_TO_PLAY"),
                    Long.class, positionToPlay,
                    "Expected a Long for the value of INTENT_POSITION_TO_PLAY");

            clippingStart = (Long) checkValue(bundle.get("INTENT_CLIPPING_START"),
                    Long.class, clippingStart,
                    "Expected a Long for the value of INTENT_CLIPPING_START");

            clippingEnd = (Long) checkValue(bundle.get("INTENT_CLIPPING_END"),
                    Long.class, clippingEnd,
                    "Expected a Long for the value of INTENT_CLIPPING_END");

            audioTrackGroupIndex = (int) checkValue(bundle.get("INTENT_AUDIO_TRACK_GROUP_IDX"),
                    Integer.class, audioTrackGroupIndex,
                    "Expected a int for the value of INTENT_AUDIO_TRACK_GROUP_IDX");

            audioTrackIndex = (int) checkValue(bundle.get("INTENT_AUDIO_TRACK_IDX"),
                    Integer.class, audioTrackIndex,
                    "Expected a int for the value of INTENT_AUDIO_TRACK_IDX");

            subtitleTrackGroupIndex = (int) checkValue(bundle.get("INTENT_SUBTITLE_TRACK_GROUP_IDX"),
                    Integer.class, subtitleTrackGroupIndex,
                    "Expected a int for the value of INTENT_SUBTITLE_TRACK_GROUP_IDX");

            subtitleTrackIndex = (int) checkValue(bundle.get("INTENT_SUBTITLE_TRACK_IDX"),
                    Integer.class, subtitleTrackIndex,
                    "Expected a int for the value of INTENT_SUBTITLE_TRACK_IDX");

            // INTENT_AUDIO_VOLUME must be a Float; a Double such as 0.5 put with putDouble throws.
            audioVolume = (float) checkValue(bundle.get("INTENT_AUDIO_VOLUME"),
                    Float.class, audioVolume,
                    "Expected a float for the value of INTENT_AUDIO_VOLUME");

            videoTrackGroupIndex = (int) checkValue(bundle.get("INTENT_VIDEO_TRACK_GROUP_IDX"),
                    Integer.class, videoTrackGroupIndex,
                    "Expected a int for the value of INTENT_VIDEO_TRACK_GROUP_IDX");

            abrConfiguration = (AbrConfiguration) checkValue(bundle.get("INTENT_ABR_CONFIGURATION"),
                    AbrConfiguration.class, abrConfiguration,
                    "Expected an AbrConfiguration for the value of INTENT_ABR_CONFIGURATION");

            mergeVideoTracks = (boolean) checkValue(
                    bundle.get("INTENT_MERGE_VIDEO_TRACKS"), Boolean.class,
                    mergeVideoTracks,
                    "Expected a boolean for the value of INTENT_MERGE_VIDEO_TRACKS");

            workaroundEveryVideoFrameIsSyncFrame = (boolean) checkValue(bundle.get(
                    "INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME"),
                    Boolean.class,
                    workaroundEveryVideoFrameIsSyncFrame,
                    "Expected a boolean for the value of INTENT_ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME");
            clipPeriods = (boolean) checkValue(bundle.get("INTENT_CLIP_PERIODS"),
                    Boolean.class, clipPeriods,
                    "Expected a boolean for the value of INTENT_CLIP_PERIODS");
            videoCodecFilter = (int) checkValue(bundle.get("INTENT_VIDEO_CODEC_FILTER"),
                    Integer.class, videoCodecFilter, "Expected a int for the value of INTENT_VIDEO_CODEC_FILTER");
            // Unlike the other reads, the default here is a new empty list, not the current field
            // value. Only the container class is checked. Because of generic type erasure the
            // element types are not verified here, so a wrong element type shows up only where the
            // list is used.
            preferredCodecInfos = (ArrayList<MediaCodecInfo>) checkValue(
                    bundle.get("INTENT_PREFERRED_CODEC_INFOS"), ArrayList.class, new ArrayList<MediaCodecInfo>(),
                    "Expected an ArrayList of MediaCodecInfo for the value of INTENT_PREFERRED_CODEC_INFOS");
            videoSizeFilter = (Point) checkValue(bundle.get("INTENT_VIDEO_SIZE_FILTER"),
                    Point.class, videoSizeFilter,
                    "Expected a Point for the value of INTENT_VIDEO_SIZE_FILTER");
            tunnelingEnabled = (boolean) checkValue(bundle.get("INTENT_TUNNELING_ENABLED"),
                    Boolean.class, tunnelingEnabled,
                    "Expected a boolean for the value of INTENT_TUNNELING_ENABLED");
            // contentType is read and handed to SdkConstants.validateContentType before the URL is
            // stored. An absent key leaves -1 for build to resolve.
            contentType = (int) checkValue(bundle.get("INTENT_CONTENT_TYPE"),
                    Integer.class, contentType,
                    "Expected a int for the value of INTENT_CONTENT_TYPE");

            SdkConstants.validateContentType(contentType);

            preferredAudioLanguage = (String) checkValue(
                    bundle.get("INTENT_PREFERRED_AUDIO_LANGUAGE"), String.class,
                    preferredAudioLanguage,
                    "Expected a String for the value of INTENT_PREFERRED_AUDIO_LANGUAGE");

            preferredTextLanguage = (String) checkValue(
                    bundle.get("INTENT_PREFERRED_TEXT_LANGUAGE"), String.class,
                    preferredTextLanguage,
                    "Expected a String for the value of INTENT_PREFERRED_TEXT_LANGUAGE");

            bufferConfiguration = (BufferConfiguration) checkValue(
                    bundle.get("INTENT_BUFFER_CONFIGURATION"), BufferConfiguration.class,
                    bufferConfiguration,
                    "Expected a BufferConfiguration for the value of " +
                            "INTENT_BUFFER_CONFIGURATION");

            userId = (String) checkValue(bundle.get("INTENT_USER_ID"),
                    String.class, userId, "Expected a String for the value of INTENT_USER_ID");

            liveConfiguration = (LiveConfiguration) checkValue(
                    bundle.get("INTENT_LIVE_CONFIGURATION"), LiveConfiguration.class,
                    liveConfiguration,
                    "Expected a LiveConfiguration for the value of INTENT_LIVE_CONFIGURATION");

            networkConfiguration = (NetworkConfiguration) checkValue(
                    bundle.get("INTENT_NETWORK_CONFIGURATION"), NetworkConfiguration.class,
                    networkConfiguration,
                    "Expected a NetworkConfiguration for the value of INTENT_NETWORK_CONFIGURATION");

            trickplayConfiguration = (TrickplayConfiguration) checkValue(
                    bundle.get("INTENT_TRICKPLAY_CONFIGURATION"), TrickplayConfiguration.class,
                    trickplayConfiguration,
                    "Expected a TrickplayConfiguration for the value of INTENT_TRICKPLAY_CONFIGURATION");

            trickplayEnabled = (boolean) checkValue(
                    bundle.get("INTENT_TRICKPLAY_ENABLED"), Boolean.class,
                    trickplayEnabled,
                    "Expected a boolean for the value of INTENT_TRICKPLAY_ENABLED");

            enableDashEventCallback = (boolean) checkValue(
                    bundle.get("INTENT_ENABLE_DASH_EVENT_CALLBACK"), Boolean.class,
                    enableDashEventCallback,
                    "Expected a boolean for the value of INTENT_ENABLE_DASH_EVENT_CALLBACK");

            {
                // The adverts bundle is converted to ProviderInfo only when present; otherwise
                // advertsData keeps its current value.
                Bundle advertsBundle = (Bundle) checkValue(
                        bundle.get("INTENT_ADVERTS_DATA"), Bundle.class, null,
                        "Expected a Bundle for the value of INTENT_ADVERTS_DATA");
                if (advertsBundle != null) {
                    advertsData = new ProviderInfo(advertsBundle);
                }
            }

            downloadFolder = (String) checkValue(bundle.get("INTENT_DOWNLOAD_FOLDER"),
                    String.class, downloadFolder,
                    "Expected a String for the value of INTENT_DOWNLOAD_FOLDER");

            analyticsSessionType = (int) checkValue(bundle.get("INTENT_ANALYTICS_SESSION_TYPE"),
                    Integer.class, analyticsSessionType,
                    "Expected a int for the value of INTENT_ANALYTICS_SESSION_TYPE");

            configurationUrl = (String) checkValue(bundle.get("INTENT_CONFIGURATION_URL"),
                    String.class, configurationUrl,
                    "Expected a String for the value of INTENT_CONFIGURATION_URL");

            configurationId = (String) checkValue(bundle.get("INTENT_CONFIGURATION_ID"),
                    String.class, configurationId,
                    "Expected a String for the value of INTENT_CONFIGURATION_ID");

            // Reads INTENT_URL again and stores it through setUrl, which also rejects an empty
            // string that the earlier null check let through.
            setUrl((String) checkValue(bundle.get("INTENT_URL"), String.class,
                    contentUrl, "Expected a String for the value of INTENT_URL"));

            live = (boolean) checkValue(bundle.get("INTENT_LIVE"), Boolean.class, live,
                    "Expected a boolean for the value of INTENT_LIVE");

            threeSixty = (boolean) checkValue(bundle.get("INTENT_THREESIXTY"), Boolean.class,
                    threeSixty, "Expected a boolean for the value of INTENT_THREESIXTY");

            preservePlayerViewSurface = (boolean) checkValue(
                    bundle.get("INTENT_PRESERVE_PLAYER_VIEW_SURFACE"),
                    Boolean.class, preservePlayerViewSurface,
                    "Expected a boolean for the value of INTENT_PRESERVE_PLAYER_VIEW_SURFACE");

            pushBlackScreenOnDispose = (boolean) checkValue(
                    bundle.get("INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE"),
                    Boolean.class, pushBlackScreenOnDispose,
                    "Expected a boolean for the value of INTENT_PUSH_BLACK_SCREEN_ON_DISPOSE");

            useStandaloneMediaClock = (boolean) checkValue(
                    bundle.get("INTENT_USE_STANDALONE_MEDIA_CLOCK"),
                    Boolean.class, useStandaloneMediaClock,
                    "Expected a boolean for the value of INTENT_USE_STANDALONE_MEDIA_CLOCK");

            // Collects side-loaded tracks from three sources in this order: subtitle bundles, a
            // ready-made SideloadedTrack list, and thumbnail data.
            List<SideloadedTrack> tracks = new ArrayList<>();

            // A missing subtitle list yields an empty list, so the loop below runs zero times.
            Collection<Bundle> subs = (Collection<Bundle>) checkValue(
                    bundle.get("INTENT_SUBTITLE_BUNDLE_ARRAYLIST"), ArrayList.class,
                    Collections.emptyList(),
                    "Expected an ArrayList of Bundle for the value of " +
                            "INTENT_SUBTITLE_BUNDLE_ARRAYLIST");

            // Each element is taken as a Bundle; the loop's implicit cast throws
            // ClassCastException for any element of another type.
            for (Bundle subtitleBundle : subs) {
                String subtitleUrl = (String) checkValue(
                        subtitleBundle.get("INTENT_SUBTITLE_URL"), String.class, null,
                        "Expected a String for the value of INTENT_SUBTITLE_URL"
                );
                String mimeType = (String) checkValue(
                        subtitleBundle.get("INTENT_SUBTITLE_MIME_TYPE"), String.class,
                        null,
                        "Expected a String for the value of INTENT_SUBTITLE_MIME_TYPE"
                );
                String language = (String) checkValue(
                        subtitleBundle.get("INTENT_SUBTITLE_LANGUAGE"), String.class,
                        null,
                        "Expected a String for the value of INTENT_SUBTITLE_LANGUAGE"
                );
                String name = (String) checkValue(
                        subtitleBundle.get("INTENT_SUBTITLE_NAME"), String.class, null,
                        "Expected a String for the value of INTENT_SUBTITLE_NAME"
                );
                // URL and MIME type are required for each subtitle, while language and name may be
                // null. For example, a bundle with INTENT_SUBTITLE_URL and
                // INTENT_SUBTITLE_MIME_TYPE but no name gives a track with a null label.
                if (subtitleUrl == null) {
                    throw new NullPointerException("null subtitle URL not permitted!");
                }
                if (mimeType == null) {
                    throw new NullPointerException("null subtitle mime type not permitted!");
                }
                // name becomes the label, and language is set on the builder returned by
                // setMimeType and setUrl before build is called.
                SideloadedTrack.SubtitleBuilder subtitleBuilder = new SideloadedTrack.SubtitleBuilder();
                subtitleBuilder.label = name;
                SideloadedTrack.SubtitleBuilder urlBuilder = subtitleBuilder.setMimeType(mimeType).setUrl(subtitleUrl);
                urlBuilder.language = language;
                tracks.add(urlBuilder.build());
            }
            // Entries of INTENT_SIDELOADED_TRACKS_ARRAYLIST are appended unchanged after the
            // subtitle tracks.
            ArrayList<SideloadedTrack> sideTracks = (ArrayList<SideloadedTrack>) checkValue(
                    bundle.get("INTENT_SIDELOADED_TRACKS_ARRAYLIST"),
                    ArrayList.class, null,
                    "Expected an ArrayList of SideloadedTrack for the value of " +
                            "INTENT_SIDELOADED_TRACKS_ARRAYLIST");
            if (sideTracks != null) {
                tracks.addAll(sideTracks);
            }
            // Thumbnail data is looked up under a literal key. When present, it becomes one
            // thumbnail track whose URL is the data's sourceId, with rows, width and fileSize
            // copied over.
            ThumbnailDataTrack thumbnails = (ThumbnailDataTrack) checkValue(
                    bundle.get("com.branovex.thumbnail.data"), ThumbnailDataTrack.class, null,
                    "Expected a ThumbnailDataTrack for the value of SdkConsts.INTENT_THUMBNAILS_DATA");
            if (thumbnails != null) {
                SideloadedTrack.ThumbnailBuilder thumbnailBuilder = new SideloadedTrack.ThumbnailBuilder();
                thumbnailBuilder.rows = thumbnails.rows;
                thumbnailBuilder.width = thumbnails.width;
                SideloadedTrack.ThumbnailBuilder urlBuilder = thumbnailBuilder.setUrl(thumbnails.sourceId);
                urlBuilder.fileSize = thumbnails.fileSize;
                tracks.add(urlBuilder.build());
            }
            // The collected tracks are copied into a new list, so sideloadedTracks is never null
            // after applyBundle; it is empty when no source supplied anything.
            sideloadedTracks = new ArrayList<>(tracks);
            // Metadata arrives as JSON text. Text that does not parse raises
            // IllegalArgumentException, and an absent key leaves metadata null.
            String metaData = (String) checkValue(bundle.get("INTENT_METADATA"), String.class, null,
                    "Expected a stringified JSON for the value of INTENT_METADATA");
            if (metaData != null) {
                try {
                    metadata = new JSONObject(metaData);
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Invalid JSON Object for key INTENT_CONFIGURATION_URL: " + metaData);
                }
            }

            // All four parameter bundles are rebuilt from scratch, replacing any earlier values.
            contentParameters = new Bundle();
            segmentParameters = new Bundle();
            contentQueryParameters = new Bundle();
            segmentQueryParameters = new Bundle();
            // Missing keys fall back to Bundle.EMPTY, which adds nothing when passed to putAll.
            Bundle queryParams = (Bundle) checkValue(
                    bundle.get("INTENT_QUERY_PARAMS_BUNDLE"), Bundle.class,
                    Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_QUERY_PARAMS_BUNDLE");
            Bundle headerParams = (Bundle) checkValue(
                    bundle.get("INTENT_HEADER_PARAMS_BUNDLE"), Bundle.class,
                    Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_HEADER_PARAMS_BUNDLE");
            // Shared header and query parameters go in first, and the specific bundles below then
            // overwrite any matching key. For example, header X-Token=A with content parameters
            // X-Token=B leaves B in contentParameters and A in segmentParameters.
            contentParameters.putAll(headerParams);
            segmentParameters.putAll(headerParams);
            contentQueryParameters.putAll(queryParams);
            segmentQueryParameters.putAll(queryParams);

            contentParameters.putAll((Bundle) checkValue(
                    bundle.get("INTENT_CONTENT_PARAMETERS"), Bundle.class,
                    Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_CONTENT_PARAMETERS"));
            segmentParameters.putAll((Bundle) checkValue(
                    bundle.get("INTENT_SEGMENT_PARAMETERS"), Bundle.class,
                    Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_SEGMENT_PARAMETERS"));
            contentQueryParameters.putAll((Bundle) checkValue(
                    bundle.get("INTENT_CONTENT_QUERY_PARAMETERS"), Bundle.class,
                    Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_CONTENT_QUERY_PARAMETERS"));
            segmentQueryParameters.putAll((Bundle) checkValue(
                    bundle.get("INTENT_SEGMENT_QUERY_PARAMETERS"), Bundle.class,
                    Bundle.EMPTY,
                    "Expected a Bundle for the value of INTENT_SEGMENT_QUERY_PARAMETERS"));

            // Analytics data is optional and defaults to null; it is not part of the parcel or of
            // equality.
            analyticsMetaData = (AnalyticsMetaData) checkValue(bundle.get("INTENT_ANALYTICS_DATA"), AnalyticsMetaData.class, null,
                    "Expected a AnalyticsMetaData for the value of SdkConsts.INTENT_ANALYTICS_DATA");

            return this;
        }

        /**
         * Rejects null and empty URLs alike with a NullPointerException, and returns the builder
         * for chaining.
         */
        private Builder setUrl(String url) {
            if (url == null || url.isEmpty()) {
                throw new NullPointerException("Content url cannot be null or empty.");
            }
            this.contentUrl = url;
            return this;
        }

        /**
         * Creates a new PlayerConfig. Throws IllegalArgumentException if no proper content type was specified.
         */
        public final PlayerConfig build() {
            if (this.contentType == -1) {
                this.contentType = guessFormat(this.contentUrl);
                if (this.contentType == -1) {
                    throw new IllegalArgumentException("Unable to determine the content format from '" + contentUrl + "'. Please specify the format explicitly");
                }
            }
            // The new config takes over this builder's Bundle and JSONObject references as they
            // stand.
            return new PlayerConfig(this);
        }

    }

    @Override
    public int hashCode() {
        int result = 17;
        // Standard 17/31 chaining over the same fields equals compares. Primitives are boxed only
        // to reach their hashCode, and nullable fields contribute 0 when null.
        result = result * 31 + ((Long) positionToPlay).hashCode();
        result = result * 31 + ((Long) clippingStart).hashCode();
        result = result * 31 + ((Long) clippingEnd).hashCode();
        result = result * 31 + ((Integer) subtitleTrackGroupIdx).hashCode();
        result = result * 31 + ((Integer) subtitleTrackIdx).hashCode();
        result = result * 31 + ((Integer) audioTrackGroupIdx).hashCode();
        result = result * 31 + ((Integer) audioTrackIdx).hashCode();
        result = result * 31 + ((Float) audioVolume).hashCode();
        result = result * 31 + ((Integer) videoTrackGroupIdx).hashCode();
        result = result * 31 + (abrConfiguration != null ? abrConfiguration.hashCode() : 0);
        result = result * 31 + (bufferConfiguration != null ? bufferConfiguration.hashCode() : 0);
        result = result * 31 + ((Boolean) mergeVideoTracks).hashCode();
        result = result * 31 + ((Boolean) workaroundEveryVideoFrameIsSyncFrame).hashCode();
        result = result * 31 + ((Boolean) clipPeriods).hashCode();
        result = result * 31 + ((Integer) videoCodecFilter).hashCode();
        result = result * 31 + (videoSizeFilter != null ? videoSizeFilter.hashCode() : 0);
        result = result * 31 + (preferredCodecInfos != null ? preferredCodecInfos.hashCode() : 0);
        result = result * 31 + (downloadFolder != null ? downloadFolder.hashCode() : 0);
        result = result * 31 + ((Boolean) tunnelingEnabled).hashCode();
        result = result * 31 + ((Integer) analyticsSessionType).hashCode();
        result = result * 31 + (userId != null ? userId.hashCode() : 0);
        result = result * 31 + (liveConfiguration != null ? liveConfiguration.hashCode() : 0);
        result = result * 31 + (networkConfiguration != null ? networkConfiguration.hashCode() : 0);
        result = result * 31 + (trickplayConfiguration != null ? trickplayConfiguration.hashCode() : 0);
        result = result * 31 + ((Boolean) trickplayEnabled).hashCode();
        result = result * 31 + ((Boolean) enableDashEventCallback).hashCode();
        result = result * 31 + (advertsData != null ? advertsData.hashCode() : 0);
        result = result * 31 + (configurationUrl != null ? configurationUrl.hashCode() : 0);
        result = result * 31 + (configurationId != null ? configurationId.hashCode() : 0);
        result = result * 31 + (url != null ? url.hashCode() : 0);
        result = result * 31 + ((Integer) contentType).hashCode();
        result = result * 31 + ((Boolean) startPlaying).hashCode();
        result = result * 31 + ((Boolean) live).hashCode();
        result = result * 31 + ((Boolean) threeSixty).hashCode();
        result = result * 31 + (preferredTextLanguage != null ? preferredTextLanguage.hashCode() : 0);
        result = result * 31 + (preferredAudioLanguage != null ? preferredAudioLanguage.hashCode() : 0);
        result = result * 31 + (sideloadedTracks != null ? sideloadedTracks.hashCode() : 0);
        // Hashes metadata through its JSON text, which matches equals comparing that same text.
        result = result * 31 + (metadata != null ? metadata.toString().hashCode() : 0);
        // Only the key sets of the four bundles are hashed, so configs whose bundles differ only
        // in values get the same hash, and equals has to tell them apart.
        result = result * 31 + (headerParams != null ? headerParams.keySet().hashCode() : 0);
        result = result * 31 + (contentParams != null ? contentParams.keySet().hashCode() : 0);
        result = result * 31 + (contentQueryParams != null ? contentQueryParams.keySet().hashCode() : 0);
        result = result * 31 + (segmentParams != null ? segmentParams.keySet().hashCode() : 0);
        result = result * 31 + (drmConfiguration != null ? drmConfiguration.hashCode() : 0);
        result = result * 31 + ((Boolean) preservePlayerViewSurface).hashCode();
        result = result * 31 + ((Boolean) pushBlackScreenOnDispose).hashCode();
        result = result * 31 + ((Boolean) useStandaloneMediaClock).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain PlayerConfig.
        if (o == null || getClass() != o.getClass()) return false;

        PlayerConfig that = (PlayerConfig) o;

        // Any single differing field makes the configs unequal. Util.areEqual treats two nulls as
        // equal, metadata is compared as JSON text, and the bundles go through
        // BundleUtil.areEqual.
        if (positionToPlay != that.positionToPlay
                || clippingStart != that.clippingStart
                || clippingEnd != that.clippingEnd
                || subtitleTrackGroupIdx != that.subtitleTrackGroupIdx
                || subtitleTrackIdx != that.subtitleTrackIdx
                || audioTrackGroupIdx != that.audioTrackGroupIdx
                || audioTrackIdx != that.audioTrackIdx
                || audioVolume != that.audioVolume
                || videoTrackGroupIdx != that.videoTrackGroupIdx
                || !Util.areEqual(abrConfiguration, that.abrConfiguration)
                || !Util.areEqual(bufferConfiguration, that.bufferConfiguration)
                || mergeVideoTracks != that.mergeVideoTracks
                || workaroundEveryVideoFrameIsSyncFrame != that.workaroundEveryVideoFrameIsSyncFrame
                || clipPeriods != that.clipPeriods
                || videoCodecFilter != that.videoCodecFilter
                || !Util.areEqual(videoSizeFilter, that.videoSizeFilter)
                || !Util.areEqual(preferredCodecInfos, that.preferredCodecInfos)
                || !Util.areEqual(downloadFolder, that.downloadFolder)
                || tunnelingEnabled != that.tunnelingEnabled
                || analyticsSessionType != that.analyticsSessionType
                || !Util.areEqual(userId, that.userId)
                || !Util.areEqual(liveConfiguration, that.liveConfiguration)
                || !Util.areEqual(networkConfiguration, that.networkConfiguration)
                || !Util.areEqual(trickplayConfiguration, that.trickplayConfiguration)
                || trickplayEnabled != that.trickplayEnabled
                || enableDashEventCallback != that.enableDashEventCallback
                || !Util.areEqual(advertsData, that.advertsData)
                || !Util.areEqual(configurationUrl, that.configurationUrl)
                || !Util.areEqual(configurationId ,that.configurationId)
                || !Util.areEqual(url, that.url)
                || contentType != that.contentType
                || startPlaying != that.startPlaying
                || live != that.live
                || threeSixty != that.threeSixty
                || !Util.areEqual(preferredTextLanguage, that.preferredTextLanguage)
                || !Util.areEqual(preferredAudioLanguage, that.preferredAudioLanguage)
                || !Util.areEqual(sideloadedTracks, that.sideloadedTracks)
                || !Util.areEqual(metadata != null ? metadata.toString() : null, that.metadata != null ? that.metadata.toString() : null)
                || !BundleUtil.areEqual(headerParams, that.headerParams)
                || !BundleUtil.areEqual(contentParams, that.contentParams)
                || !BundleUtil.areEqual(contentQueryParams, that.contentQueryParams)
                || !BundleUtil.areEqual(segmentParams, that.segmentParams)
                || !Util.areEqual(drmConfiguration, that.drmConfiguration)
                || preservePlayerViewSurface != that.preservePlayerViewSurface
                || pushBlackScreenOnDispose != that.pushBlackScreenOnDispose
                || useStandaloneMediaClock != that.useStandaloneMediaClock
            ) return false;

        return true;
    }

    /**
     * The Android Parcelable contract needs this public static CREATOR field; it rebuilds configs
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<PlayerConfig> CREATOR = new Parcelable.Creator<PlayerConfig>() {
        @Override
        public PlayerConfig createFromParcel(Parcel source) {
            // Reads fields in the order writeToParcel wrote them.
            return new PlayerConfig(source);
        }

        @Override
        public PlayerConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new PlayerConfig[size];
        }
    };
}
