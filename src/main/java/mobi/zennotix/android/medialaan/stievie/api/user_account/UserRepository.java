/*
 * Keeps the signed-in user's profile, auth token, sub-profile id, device id and a set of app
 * settings in one private SharedPreferences file, behind a process-wide singleton. init must run
 * with a Context before getInstance, which otherwise throws. Profile, token, sub-profile id and
 * device id are cached in fields and loaded lazily from preferences on first read, while the
 * settings are read straight from preferences on every call. clear drops the account state and all
 * stored keys except five settings, and filterChannels uses the stored profile's channel map to
 * decide which premium channels stay visible.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.geoblock.GeoblockRepository;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.TokenRepository;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

@SuppressWarnings("ConstantConditions")
public final class UserRepository implements GeoblockRepository, TokenRepository {
    /**
     * All keys below live in this one preferences file, which the constructor opens in private
     * mode.
     */
    private static final String PREFS_NAME = "user_preferences";
    private static final String KEY_PROFILE = "profile";
    /**
     * getToken reads only this key, so a token stored under any other key string is not found.
     */
    private static final String KEY_TOKEN = "token3.6.0";
    private static final String KEY_DATE_LAST_RATING_PROMO = "date_last_rating_dialog_shown";
    private static final String KEY_SHOW_GEOBLOCKING_DIALOG = "show_geoblocking_dialog_again";
    private static final String KEY_GEOBLOCK_PROBE_URL = "geoblock_probe_url";
    private static final String KEY_GEOBLOCK_PREMIUM_PROBE_URL = "geoblock_premium_probe_url";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SHOW_PVR_NOTIFICATIONS = "show_pvr_notifications";
    private static final String KEY_DOWNLOAD_OVER_WIFI = "download_over_wifi";
    private static final String KEY_STREAMLIVE_FALLBACK_WINDOW = "streamlive_fallback_window";
    private static final String KEY_WATCHHISTORY_INTERVAL = "watchhistory_interval";
    private static final String KEY_MAX_LEADS_MY_STIEVIE = "max_leads_my_stievie";
    private static final String KEY_MAX_RECOMMENDATIONS_DETAIL = "max_recommendations_detail";
    private static final String KEY_MAX_RECOMMENDATIONS_PLAYER = "max_recommendations_player";
    private static final String KEY_MAX_LEAD_ALTERNATIVES = "max_alternatives_lead";
    private static final String KEY_MAX_RECOMMENDATIONS_MY_STIEVIE = "max_recommendations_my_stievie";
    private static final String KEY_SHOW_ONBOARDING = "show_onboarding";
    private static final String KEY_SHOW_PVR_INTRO = "show_pvr_intro";
    private static final String KEY_SUB_PROFILE_ID = "subprofileid";
    private static final String KEY_RATING_DIALOG_CONVERSION = "rating_dialog_rate_conversion";

    private static final String KEY_SUNSET_FREE = "sunset";
    private static final String KEY_SUNSET_PREMIUM = "sunset_premium";

    /**
     * Defaults returned by the matching getters when their key has never been stored.
     */
    public static final int FALLBACK_MAX_RECOMMENDATIONS_DETAIL = 1;
    public static final int FALLBACK_MAX_LEAD_MY_STIEVIE = 1;
    public static final int FALLBACK_MAX_RECOMMENDATIONS_PLAYER = 5;
    public static final int FALLBACK_MAX_ALTERNATIVES_LEAD_MY_STIEVIE = 3;
    public static final int FALLBACK_MAX_RECOMMENDATIONS_MY_STIEVIE = 10;

    /**
     * Set once by init and never reset in this class.
     */
    private static UserRepository instance;
    private final SharedPreferences sharedPreferences;

    /**
     * Cached profile; while it is null, getUser rereads preferences on every call.
     */
    @Nullable
    private GigyaUser gigyaUser;
    @Nullable
    private String token;

    /**
     * Filled lazily by getDeviceId and then kept for the life of the process.
     */
    private String deviceId;
    private String subProfileId;
    /**
     * Held only in memory, so every new process starts with false.
     */
    private boolean abroad = false;

    private UserRepository(final Context context) {
        // Keeping only the application context means the singleton does not hold on to an Activity
        // passed in.
        final Context applicationContext = context.getApplicationContext();
        sharedPreferences = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; later calls return it and leave the context
     * argument unused.
     */
    public static UserRepository init(final Context context) {
        if (instance == null) {
            instance = new UserRepository(context);
        }
        return instance;
    }

    @NonNull
    public static UserRepository getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UserRepository is not initialised yet!");
        }
        return instance;
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setUser(@Nullable final GigyaUser gigyaUser) {
        this.gigyaUser = gigyaUser;
        if (gigyaUser != null) {
            sharedPreferences.edit()
                    .putString(KEY_PROFILE, JsonUtils.toJson(gigyaUser))
                    .commit();
        } else {
            sharedPreferences.edit()
                    .remove(KEY_PROFILE)
                    .commit();
        }
        return this;
    }

    @Nullable
    public GigyaUser getUser() {
        if (gigyaUser == null) {
            // A missing profile passes the default string to GigyaUser.fromJson; if that yields
            // null, the cache stays empty and the next call reads again.
            gigyaUser = GigyaUser.fromJson(sharedPreferences.getString(KEY_PROFILE, ""));
        }
        return gigyaUser;
    }

    public boolean isLoggedIn() {
        // True when getUser finds a profile either in memory or in preferences.
        return getUser() != null;
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository clear() {
        // Resetting these caches makes getUser, getToken and getSubProfileId reread preferences,
        // which after the clear below hold none of their keys.
        gigyaUser = null;
        token = null;
        subProfileId = null;

        // Save some settings
        boolean showOnBoarding = shouldShowOnboarding();
        // Read through the getters, so a value never stored is saved below as its default: true
        // for the three flags, an empty string for the URLs.
        boolean showPvrNotifications = shouldShowPvrNotifications();
        boolean downloadOverWifi = shouldDownloadOverWifi();
        String geoblockProbeUrl = getGeoblockProbeUrl();
        String geoblockPremiumProbeUrl = getGeoblockPremiumProbeUrl();

        // An editor applies clear before its puts whatever the call order, so only these five
        // values survive the commit. The device id, token, sub-profile id, limits, rating and
        // sunset dates are removed, while the deviceId and abroad fields keep their in-memory
        // values.
        sharedPreferences.edit()
                .clear()
                .putBoolean(KEY_SHOW_ONBOARDING, showOnBoarding)
                .putBoolean(KEY_SHOW_PVR_NOTIFICATIONS, showPvrNotifications)
                .putBoolean(KEY_DOWNLOAD_OVER_WIFI, downloadOverWifi)
                .putString(KEY_GEOBLOCK_PROBE_URL, geoblockProbeUrl)
                .putString(KEY_GEOBLOCK_PREMIUM_PROBE_URL, geoblockPremiumProbeUrl)
                .commit();
        return this;
    }

    @SuppressLint("ApplySharedPref")
    public boolean setSubProfile(@Nullable SubProfile subProfile) {
        // A null sub-profile or id writes nothing and returns false. Otherwise the commit result
        // is returned. The cached subProfileId field is updated too, so getSubProfileId returns
        // the new id within this process.
        if (subProfile != null && subProfile.getId() != null) {
            subProfileId = subProfile.getId();
            return sharedPreferences.edit()
                    .putString(KEY_SUB_PROFILE_ID, subProfile.getId())
                    .commit();
        }

        return false;
    }

    @Nullable
    public String getSubProfileId() {
        // An empty cache, null or "", triggers a reread; when nothing is stored the empty default
        // is returned rather than null, and the next call reads again.
        if (TextUtils.isEmpty(subProfileId)) {
            subProfileId = sharedPreferences.getString(KEY_SUB_PROFILE_ID, "");
        }
        return subProfileId;
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setShowOnboarding(boolean showOnboarding) {
        // Like most setters here, commit writes synchronously and blocks the caller until the file
        // is saved.
        sharedPreferences.edit()
                .putBoolean(KEY_SHOW_ONBOARDING, showOnboarding)
                .commit();
        return this;
    }

    public boolean shouldShowOnboarding() {
        // True until setShowOnboarding(false) is stored; clear preserves it.
        return sharedPreferences.getBoolean(KEY_SHOW_ONBOARDING, true);
    }

    public boolean shouldShowPvrIntro(){
        // Unlike the onboarding flag, this one is not kept by clear, so it returns to true
        // afterwards.
        return sharedPreferences.getBoolean(KEY_SHOW_PVR_INTRO, true);
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setShowPvrIntro(boolean showPvrIntro) {
        sharedPreferences.edit()
                .putBoolean(KEY_SHOW_PVR_INTRO, showPvrIntro)
                .commit();
        return this;
    }

    public boolean shouldShowPvrNotifications() {
        return sharedPreferences.getBoolean(KEY_SHOW_PVR_NOTIFICATIONS, true);
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setShowPvrNotifications(boolean showPvrNotifications) {
        sharedPreferences.edit()
                .putBoolean(KEY_SHOW_PVR_NOTIFICATIONS, showPvrNotifications)
                .commit();
        return this;
    }

    public boolean shouldDownloadOverWifi() {
        return sharedPreferences.getBoolean(KEY_DOWNLOAD_OVER_WIFI, true);
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setShouldDownloadOverWifi(boolean downloadOverWifi) {
        sharedPreferences.edit()
                .putBoolean(KEY_DOWNLOAD_OVER_WIFI, downloadOverWifi)
                .commit();
        return this;
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setStreamliveFallbackWindow(long millis) {
        sharedPreferences.edit()
                .putLong(KEY_STREAMLIVE_FALLBACK_WINDOW, millis)
                .commit();
        return this;
    }

    public long getStreamLiveFallbackWindow() {
        // Default window is 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours.
        return sharedPreferences.getLong(KEY_STREAMLIVE_FALLBACK_WINDOW, 2 * 60 * 60 * 1000);
    }


    // Time interval for watch history updates
    @SuppressLint("ApplySharedPref")
    public UserRepository setWatchhistoryInterval(int interval) {
        sharedPreferences.edit()
                .putInt(KEY_WATCHHISTORY_INTERVAL, interval)
                .commit();
        return this;
    }
    // Time interval for watch history updates
    public int getWatchHistoryInterval() {
        // Returns 20 when no interval has been stored; the setter stores the int as given, with no
        // range check.
        return sharedPreferences.getInt(KEY_WATCHHISTORY_INTERVAL, 20);
    }

    // Maximum Leads in Mijn Stievie
    @SuppressLint("ApplySharedPref")
    public UserRepository setMaximumLeadsInMijnStievie(int maximum) {
        sharedPreferences.edit()
                .putInt(KEY_MAX_LEADS_MY_STIEVIE, maximum)
                .commit();
        return this;
    }
    public int getMaximumLeadsInMijnStievie() {
        // Falls back to the public constant, so callers and this getter share one default.
        return sharedPreferences.getInt(KEY_MAX_LEADS_MY_STIEVIE, FALLBACK_MAX_LEAD_MY_STIEVIE);
    }

    // Maximum VOD recommendations at VOD playback stop
    @SuppressLint("ApplySharedPref")
    public UserRepository setMaximumRecommendationsAtVodPlaybackStop(int maximum) {
        sharedPreferences.edit()
                .putInt(KEY_MAX_RECOMMENDATIONS_PLAYER, maximum)
                .commit();
        return this;
    }
    public int getMaximumRecommendationsAtVodPlaybackStop() {
        return sharedPreferences.getInt(KEY_MAX_RECOMMENDATIONS_PLAYER, FALLBACK_MAX_RECOMMENDATIONS_PLAYER);
    }

    // Maximum VOD recommendations in detail page
    @SuppressLint("ApplySharedPref")
    public UserRepository setMaximumRecommendationsInDetailPage(int maximum) {
        sharedPreferences.edit()
                .putInt(KEY_MAX_RECOMMENDATIONS_DETAIL, maximum)
                .commit();
        return this;
    }
    public int getMaximumRecommendationsInDetailPage() {
        return sharedPreferences.getInt(KEY_MAX_RECOMMENDATIONS_DETAIL, FALLBACK_MAX_RECOMMENDATIONS_DETAIL);
    }

    // Maximum lead alternatives in Mijn Stievie
    @SuppressLint("ApplySharedPref")
    public UserRepository setMaximumLeadAlternativesInMijnStievie(int maximum) {
        sharedPreferences.edit()
                .putInt(KEY_MAX_LEAD_ALTERNATIVES, maximum)
                .apply();
        return this;
    }
    public int getMaximumLeadAlternativesInMijnStievie() {
        return sharedPreferences.getInt(KEY_MAX_LEAD_ALTERNATIVES, FALLBACK_MAX_ALTERNATIVES_LEAD_MY_STIEVIE);
    }

    // Maximum recommendations in Mijn Stievie
    @SuppressLint("ApplySharedPref")
    public UserRepository setMaximumRecommendationsInMijnStievie(int maximum) {
        sharedPreferences.edit()
                .putInt(KEY_MAX_RECOMMENDATIONS_MY_STIEVIE, maximum)
                .apply();
        return this;
    }
    public int getMaximumRecommendationsInMijnStievie() {
        return sharedPreferences.getInt(KEY_MAX_RECOMMENDATIONS_MY_STIEVIE, FALLBACK_MAX_RECOMMENDATIONS_MY_STIEVIE);
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setGeoblockProbeUrl(String probeUrl) {
        sharedPreferences.edit()
                .putString(KEY_GEOBLOCK_PROBE_URL, probeUrl)
                .commit();
        return this;
    }
    public String getGeoblockProbeUrl() {
        // Returns an empty string when no URL is stored; clear keeps this URL and the premium one.
        return sharedPreferences.getString(KEY_GEOBLOCK_PROBE_URL, "");
    }

    @SuppressLint("ApplySharedPref")
    public UserRepository setGeoblockPremiumProbeUrl(String premiumProbeUrl) {
        sharedPreferences.edit()
                .putString(KEY_GEOBLOCK_PREMIUM_PROBE_URL, premiumProbeUrl)
                .commit();
        return this;
    }
    public String getGeoblockPremiumProbeUrl() {
        return sharedPreferences.getString(KEY_GEOBLOCK_PREMIUM_PROBE_URL, "");
    }

    public boolean isAbroad() {
        // Reflects only setAbroad calls made in this process.
        return abroad;
    }

    @Override
    public UserRepository setAbroad(boolean abroad) {
        this.abroad = abroad;
        return this;
    }

    public boolean shouldShowGeoblockingDialog() {
        // Defaults to true until a false value is stored; clear removes it, so it becomes true
        // again.
        return sharedPreferences.getBoolean(KEY_SHOW_GEOBLOCKING_DIALOG, true);
    }

    public UserRepository setShowGeoblockingDialog(boolean showGeoblockingDialog) {
        sharedPreferences.edit()
                .putBoolean(KEY_SHOW_GEOBLOCKING_DIALOG, showGeoblockingDialog)
                .commit();
        return this;
    }

    public String getDeviceId() {
        // The first call loads the stored id or, if none exists, generates a random UUID and
        // commits it, so the same id is returned across restarts until clear removes the stored
        // key.
        if (deviceId == null) {
            deviceId = sharedPreferences.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                sharedPreferences.edit()
                        .putString(KEY_DEVICE_ID, deviceId)
                        .commit();
            }
        }
        return deviceId;
    }

    @Nullable
    public Map<String, GigyaUser.Channel> getChannels() {
        GigyaUser user = getUser();
        if (user == null || user.data == null || user.data.authorization == null || user.data.authorization.stievie == null) {
            return null;
        }
        return user.data.authorization.stievie.channels;
    }

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static List<Channel> filterChannels(@NonNull final List<Channel> channelList) {
        // getChannels calls getUser, so it also sees a user stored by an earlier process.
        Map<String, GigyaUser.Channel> channels = UserRepository.getInstance().getChannels();
        List<Channel> list = new ArrayList<>();

        // Keeps input order. Non-premium channels are always kept; with no channel map every
        // premium channel is dropped. Example: premium channel "x" with map {"_x": enabled} is
        // kept through the fallback lookup.
        for (Channel channel : channelList) {
            if (!channel.isPremium()) {
                list.add(channel);
                continue;
            }

            if (channels == null) {
                continue;
            }

            // The exact id is tried first and the fallback only when it has no entry, so with "x"
            // disabled and "_x" enabled the channel is dropped.
            GigyaUser.Channel subscription = channels.get(channel.getId());
            // fall back to the id prefixed with an underscore
            if (subscription == null) {
                subscription = channels.get("_" + channel.getId());
            }
            if (subscription != null && subscription.isEnabled()) {
                list.add(channel);
            }
        }
        return list;
    }

    public long getLastShowTimeRatingDialog() {
        // 0 means the rating dialog has not been recorded as shown since install or the last
        // clear.
        return sharedPreferences.getLong(KEY_DATE_LAST_RATING_PROMO, 0L);
    }

    @SuppressLint("ApplySharedPref")
    public void setLastShowTimeRatingDialog(final long time) {
        // Stores whatever time value the caller passes; nothing here interprets its unit.
        sharedPreferences.edit()
                .putLong(KEY_DATE_LAST_RATING_PROMO, time)
                .commit();
    }

    public void ratingDialogLinkedToPlayStore() {
        // Once set, the flag stays true until clear removes it; written with apply, so the disk
        // write is asynchronous.
        sharedPreferences.edit()
                .putBoolean(KEY_RATING_DIALOG_CONVERSION, true)
                .apply();
    }

    public boolean hasRatingDialogLinkedToPlayStore() {
        // False until ratingDialogLinkedToPlayStore has run.
        return sharedPreferences.getBoolean(KEY_RATING_DIALOG_CONVERSION, false);
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void setToken(@Nullable final String token) {
        // Mirrors setUser: caches the token and commits it, or removes the stored key when given
        // null.
        this.token = token;
        if (token != null) {
            sharedPreferences.edit()
                    .putString(KEY_TOKEN, token)
                    .commit();
        } else {
            sharedPreferences.edit()
                    .remove(KEY_TOKEN)
                    .commit();
        }
    }

    @Override
    @Nullable
    public String getToken() {
        // Like getSubProfileId, an empty cache triggers a reread, and a missing token comes back
        // as an empty string, not null.
        if (TextUtils.isEmpty(token)) {
            token = sharedPreferences.getString(KEY_TOKEN, "");
        }
        return token;
    }

    @SuppressLint("ApplySharedPref")
    public void saveDateSunsetFreeLastShown(long value) {
        // Stored with apply, so the value is visible at once but written asynchronously; clear
        // removes it.
        sharedPreferences.edit().putLong(KEY_SUNSET_FREE, value).apply();
    }

    public long getDateSunsetFreeLastShown() {
        // 0 when no date has been saved since install or the last clear.
        return sharedPreferences.getLong(KEY_SUNSET_FREE, 0L);
    }

    public long getDateSunsetPremiumLastShown() {
        return sharedPreferences.getLong(KEY_SUNSET_PREMIUM, 0L);
    }

    @SuppressLint("ApplySharedPref")
    public void saveDateSunsetPremiumLastShown(long value) {
        // Same pattern as the free variant: apply write, read back by
        // getDateSunsetPremiumLastShown with a default of 0.
        sharedPreferences.edit().putLong(KEY_SUNSET_PREMIUM, value).apply();
    }
}
