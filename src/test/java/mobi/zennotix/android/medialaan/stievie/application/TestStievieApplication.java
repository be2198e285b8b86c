package mobi.zennotix.android.medialaan.stievie.application;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.SharedPrefsKeyStore;
import com.branovex.android.player.SubtitlesPlugin;
import com.branovex.android.player.VideoRendererCapabilities;
import com.branovex.android.network.DefaultHttpDataSourceFactory;
import com.gigya.android.sdk.Gigya;
import com.google.android.gms.cast.framework.StandInReceiver;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.bus.events.UserEvent;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own start as each test gets it: Robolectric keeps static fields from one test to the
 * next, so the singletons that StievieApplication.onCreate fills (API managers, stores, the bus
 * and what joined it) are dropped first, as in a new process; the backend stand-in is started and
 * the "backend.url" setting points the app at it; then StievieApplication.onCreate runs as
 * written. onTerminate (Robolectric calls it after each test) drops them again and stops the
 * backend.
 */
public class TestStievieApplication extends StievieApplication {

    /** A signed-in user with the paid rights premium and PVR (the stand-ins' own users are free). */
    public static final String PREMIUM_PVR = "{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"1\","
            + "\"profile\":{\"firstName\":\"Test\",\"lastName\":\"User\",\"email\":\"test.user@example.org\"},"
            + "\"data\":{\"authorization\":{\"Stievie_free\":{\"subscription\":{\"id\":\"premium\"},\"pvr\":{\"enabled\":true}}}}}";
    public static final String FREE = "{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"1\","
            + "\"data\":{\"authorization\":{\"Stievie_free\":{\"subscription\":{\"id\":\"free\"}}}}}";

    private static final String[] SINGLETONS = {
            PlayerSDK.class.getName(),
            "mobi.zennotix.android.medialaan.stievie.bus.BusProvider",
            "mobi.zennotix.android.medialaan.stievie.tracking2.EventDispatcher2",
            "mobi.zennotix.android.medialaan.stievie.tracking.MainTracker",
            "mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime",
            "mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository",
            "mobi.zennotix.android.medialaan.stievie.api.user_account.UserApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.geoblock.GeoblockApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.npvr.NpvrApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.recommendations.RecommendationsApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.favorites.FavoritesApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.versions.VersionsApiManager",
            "mobi.zennotix.android.medialaan.stievie.api.ads.AdsApiManager",
            "mobi.zennotix.android.medialaan.stievie.database.offline_ads.OfflineAdStore",
            "mobi.zennotix.android.medialaan.stievie.database.subprofiles.SubProfileStore",
            "mobi.zennotix.android.medialaan.stievie.database.recordings.RecordingRepository",
            "mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository",
            "mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore",
            "mobi.zennotix.android.medialaan.stievie.database.epg.BroadcastWriter",
            "mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase",
            "mobi.zennotix.android.medialaan.stievie.database.watchhistory.WatchHistoryStore",
            "mobi.zennotix.android.medialaan.stievie.rating.config.RemoteConfigManager",
            "mobi.zennotix.android.medialaan.stievie.data.LoginUseCase",
            "mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository",
            "mobi.zennotix.android.medialaan.stievie.data.ProgramRepository",
            "mobi.zennotix.android.medialaan.stievie.data.SeasonRepository",
            "mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase",
            "mobi.zennotix.android.medialaan.stievie.data.EpgRepository",
            "mobi.zennotix.android.medialaan.stievie.data.ChannelLoader",
            "mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager",
            "mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository",
            "com.google.android.gms.cast.framework.CastContext",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    /** Classes whose static ThrottleTimer starts a new process unthrottled. */
    private static final String[] THROTTLED = {
            "mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher",
            "mobi.zennotix.android.medialaan.stievie.ui.DetailFragmentFactory",
            "mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ShowAllOrLessViewHolder",
    };

    private static BackendServer backend;

    @Override
    public void onCreate() {
        dropSingletons();
        try {
            backend = BackendServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("backend.url", backend.baseUrl());
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Gigya.getInstance().logout();
        dropSingletons();
        System.clearProperty("backend.url");
        try {
            backend.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Otto finds subscribers on the registered object's own class only, so it is declared here again. */
    @Subscribe
    @Override
    public void onUserAccountUpdated(UserEvent userEvent) {
        super.onUserAccountUpdated(userEvent);
    }

    /**
     * For the tests of what the player SDK does after its initialisation: they begin behind its
     * licence check, with the SDK in the state a successful initialisation leaves (in this process
     * the check itself always fails: the native libraries are not there).
     */
    public static void beginBehindTheSdkLicenceCheck(Context context) {
        try {
            PlayerSDK.awaitInitialization();
        } catch (Throwable expected) {
            // the check in force
        }
        setSdkInitialisation(context.getApplicationContext());
        // The failed check dropped the offline licence store and the format support the
        // initialisation sets up.
        PlayerSDK.drmProvider = new SharedPrefsKeyStore(context.getApplicationContext());
        PlayerSDK.mediaSourceFactory = new VideoRendererCapabilities();
    }

    /**
     * The player SDK's initialisation state: completed for the given application context, or (with
     * null) not started, as a new process has it.
     */
    private static void setSdkInitialisation(Context appContext) {
        try {
            for (String name : new String[]{"initError", "appContext", "initStarted", "initCompleted"}) {
                Field field = PlayerSDK.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) (appContext != null)
                        : name.equals("appContext") ? appContext : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For the tests of what a screen shows behind the sunset check (in force today): hands the
     * sunset screen that the activity started its RESULT_OK for request 355, as the screen answers
     * when it is closed before its cutoff.
     */
    public static void beginBehindTheSunsetCheck(Activity activity) {
        ShadowActivity.IntentForResult sunset = shadowOf(activity).getNextStartedActivityForResult();
        if (sunset == null || sunset.requestCode != 355) {
            throw new AssertionError("no sunset screen started: " + sunset);
        }
        shadowOf(activity).receiveResult(sunset.intent, Activity.RESULT_OK, null);
    }

    /** The backend stand-in this start points the app at. */
    public static BackendServer backend() {
        return backend;
    }

    /** Keeps a signed-in user (one of the JSON accounts above) with a token, as a finished login leaves them,
     * with its chosen sub-profile. */
    public static void signIn(String user) {
        UserRepository.getInstance().setUser(GigyaUser.fromJson(user));
        UserRepository.getInstance().setToken("token-1");
        UserRepository.getInstance().setSubProfile(JsonUtils.fromJson("{\"id\":\"sp1\"}", SubProfile.class));
    }

    /** Runs the main looper (results are delivered there) until done or 20 s. */
    public static void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nulls each listed class's own static singleton fields and empties its static registries
     * (the player SDK's plugins) and click throttles and debouncer, as a new process would have them.
     */
    private static void dropSingletons() {
        PlayerSDK.networkClient = new DefaultHttpDataSourceFactory();
        try {
            Field lastTimestamp = ThrottleTimer.class.getDeclaredField("lastTimestamp");
            lastTimestamp.setAccessible(true);
            for (String name : THROTTLED) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (field.getType() == ThrottleTimer.class && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        lastTimestamp.setLong(field.get(null), 0L);
                    }
                }
            }
            // ButterKnife's click debouncer is off from a click until its post runs; a test that
            // ends right after a click (the looper's queue is dropped) left all bound clicks off.
            Field clicksEnabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicksEnabled.setAccessible(true);
            clicksEnabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (!Modifier.isFinal(modifiers) && (field.getType() == type || field.getName().equals("bus"))) {
                        field.set(null, null);
                    } else if (type == PlayerSDK.class && field.get(null) instanceof Collection) {
                        ((Collection<?>) field.get(null)).clear();
                    } else if (type == PlayerSDK.class && field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // The media router, and the receiver's listener of the one Cast context's route.
            Field router = MediaRouter.class.getDeclaredField("sGlobal");
            router.setAccessible(true);
            router.set(null, null);
            Field listeners = StandInReceiver.class.getDeclaredField("presenceListeners");
            listeners.setAccessible(true);
            ((Collection<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setSdkInitialisation(null);
        // What the player SDK's class loading registers.
        PlayerSDK.registerPlugin(new SubtitlesPlugin());
    }
}
