/*
 * A static helper with no instances. Each tracking method builds a Bundle of string or long
 * parameters and sends it through logEvent, which fetches the FirebaseAnalytics instance for the
 * given context on every call. Screen views go out as "screenview". trackVideo and trackVideoEvent
 * use their category as the event name, and the other trackers use fixed names. The recommendation
 * bundles are passed through unchanged. setUserProperties sends no event; it sets the user id and
 * three user properties, or clears them.
 */
package mobi.zennotix.android.medialaan.stievie.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

/**
 * Reports screen views, user actions and the signed-in user's properties to Firebase Analytics.
 */
public final class FirebaseAnalyticsHelper {

    /**
     * SCREEN_VIEW is an event name. The other constants are parameter keys shared by several
     * events.
     */
    private static final String SCREEN_VIEW = "screenview";
    private static final String SCREEN_NAME = "screen_name";
    private static final String PROGRAM_ID = "program_id";
    private static final String PROGRAM_TITLE = "program_title";
    private static final String ACTION = "action";
    private static final String LABEL = "label";

    private FirebaseAnalyticsHelper() {
    }

    /**
     * Sends the name and the parameters exactly as given. Every tracker in this class goes through
     * here.
     */
    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    /**
     * For example, a call with "search" logs the event "screenview" with screen_name set to
     * "search".
     */
    public static void trackScreenView(Context context, String screenName) {
        Bundle params = new Bundle();
        params.putString(SCREEN_NAME, screenName);
        logEvent(context, SCREEN_VIEW, params);
    }

    /**
     * The same "screenview" event as trackScreenView, with the programme's id, title, genre,
     * series and season added.
     */
    public static void trackProgramScreenView(Context context, String screenName, String programId, String programTitle,
                                              String genre, String seriesId, String seasonId) {
        Bundle params = new Bundle();
        params.putString(SCREEN_NAME, screenName);
        params.putString(PROGRAM_ID, programId);
        params.putString(PROGRAM_TITLE, programTitle);
        params.putString("genre", genre);
        params.putString("series_id", seriesId);
        params.putString("season_id", seasonId);
        logEvent(context, SCREEN_VIEW, params);
    }

    /**
     * An action within a category, e.g. ("profile", "settings") or ("search", the search term).
     */
    public static void trackVideo(Context context, String category, String action) {
        // The category becomes the Firebase event name, so each category is a separate event. For
        // example, ("search", term) logs the event "search" with action set to that term.
        Bundle params = new Bundle();
        params.putString(ACTION, action);
        logEvent(context, category, params);
    }

    public static void trackVideoEvent(Context context, String category, String action, String label) {
        // Same as trackVideo, with a label parameter as well.
        Bundle params = new Bundle();
        params.putString(ACTION, action);
        params.putString(LABEL, label);
        logEvent(context, category, params);
    }

    /**
     * A video opened from a screen (the source), before it plays.
     */
    public static void trackVideoOpened(Context context, String source, VideoObject video) {
        // The video must not be null, because its programme id, title and channel are read
        // directly.
        Bundle params = new Bundle();
        params.putString("source", source);
        params.putString(PROGRAM_ID, video.getProgramOID());
        params.putString(PROGRAM_TITLE, video.getTitle());
        params.putString("channel", video.getChannel());
        logEvent(context, "video_opened", params);
    }

    /**
     * The screen element a live broadcast was started from.
     */
    public static void trackUiSource(Context context, String uiSource, VideoObject broadcast) {
        // Unlike trackVideoOpened, this event carries no program_id, only the source, title and
        // channel.
        Bundle params = new Bundle();
        params.putString("source", uiSource);
        params.putString(PROGRAM_TITLE, broadcast.getTitle());
        params.putString("channel", broadcast.getChannel());
        logEvent(context, "ui_source", params);
    }

    public static void trackFavorite(Context context, boolean added, String programName, String screenName) {
        Bundle params = new Bundle();
        // true logs the action "add" and false logs "remove", together with the programme title
        // and the screen.
        params.putString(ACTION, added ? "add" : "remove");
        params.putString(PROGRAM_TITLE, programName);
        params.putString(SCREEN_NAME, screenName);
        logEvent(context, "favorite", params);
    }

    public static void trackChromecast(Context context, boolean connected) {
        Bundle params = new Bundle();
        // true logs the action "connected" and false logs "disconnected".
        params.putString(ACTION, connected ? "connected" : "disconnected");
        logEvent(context, "chromecast", params);
    }

    /**
     * A recommended item chosen from a list; the bundle describes the item and its list.
     */
    public static void trackProductClick(Context context, Bundle item) {
        // The item bundle is sent unchanged as the "select_content" event.
        logEvent(context, "select_content", item);
    }

    /**
     * A list of recommended items shown; the bundle describes the list and its items.
     */
    public static void trackProductImpression(Context context, Bundle items) {
        // The list bundle is sent unchanged as the "view_item_list" event.
        logEvent(context, "view_item_list", items);
    }

    /**
     * Sets the user id and profile properties, or clears them when user is null (logged out).
     */
    public static void setUserProperties(Context context, GigyaUser user) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // Sets the user id and the gender, age and city properties to null, then returns before
        // any user field is read.
        if (user == null) {
            analytics.setUserId(null);
            analytics.setUserProperty("gender", null);
            analytics.setUserProperty("age", null);
            analytics.setUserProperty("city", null);
            return;
        }
        // The user id is the hashed uid. The age is turned into text with String.valueOf because
        // user properties are strings.
        analytics.setUserId(user.getHashedUid());
        analytics.setUserProperty("gender", user.getGender2());
        analytics.setUserProperty("age", String.valueOf(user.getAge2()));
        analytics.setUserProperty("city", user.getCity2());
    }
}
