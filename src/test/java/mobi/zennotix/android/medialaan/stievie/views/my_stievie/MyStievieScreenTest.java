/*
 * Runs the my-stievie data paths against a BackendServer on a local port. Every API manager is
 * built around one OkHttp client that redirects all requests there. setUp starts the server,
 * clears the singletons, signs in a PREMIUM_PVR user with a token and sub-profile, initializes the
 * managers and loads the channels, in that order, since each step uses the ones before it.
 * tearDown clears the singletons again and stops the server. The tests go through the favourites,
 * watch-history and recommendations repositories and use cases, the favourites section and local
 * store, and the popup menu. They read results with blocking RxJava calls or a TestSubscriber.
 */
package mobi.zennotix.android.medialaan.stievie.views.my_stievie;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.FavoriteSection;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.favorites.FavoritesApiManager;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ListFavoritesParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.RecommendationsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationProductions;
import mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.models.WatchHistoryItem;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository;
import mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import mobi.zennotix.android.medialaan.stievie.views.my_stievie.menu.MenuAction;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.observers.TestSubscriber;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my-stievie screen's jobs against the backend stand-in, through the screen's sources
 * (favourites, watch history, recommendations), its favourites section and store, and its popup
 * menu. The API managers are set up as StievieApplication sets them up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyStievieScreenTest {

    /**
     * Serves every API call of a test; a new server is started in each setUp and stopped in
     * tearDown.
     */
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // Read back below to build the redirect target of the shared client.
        System.setProperty("backend.url", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Drops instances left by an earlier test, which hold that test's client and server, so
        // the init calls below build new ones.
        resetSingletons();
        // Network time is fixed to an observable of 0L, so code that reads it gets the same value
        // on every run.
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));

        // init must come before signIn and the setters below, which all go through getInstance.
        UserRepository.init(app);
        signIn(TestStievieApplication.PREMIUM_PVR);
        UserRepository.getInstance().setToken("token-1");
        // The sub-profile id sp1 matches the id that every request builder in this class sets.
        UserRepository.getInstance().setSubProfile(JsonUtils.fromJson("{\"id\":\"sp1\"}", SubProfile.class));

        final HttpUrl target = HttpUrl.parse(System.getProperty("backend.url"));
        // Each request keeps its path and query but takes the backend's scheme, host and port, so
        // the call reaches the local server whatever base URL a manager uses.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme(target.scheme()).host(target.host())
                        .port(target.port()).build()).build())).build();
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        GsonConverterFactory gson = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        ChannelsApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        EpgApiManager.init(app, client, apiKeyInterceptor, rx);
        FavoritesApiManager.init(app, client, gson, rx);
        TokenApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        WatchHistoryApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        RecommendationsApiManager.init(client, apiKeyInterceptor, gson, rx);
        // The channels are stored at the start of the app; favourites are looked up on them.
        ChannelLoader.loadChannels(app).toBlocking().last();
    }

    @After
    public void tearDown() throws Exception {
        // Singletons are cleared before the server stops, so none is left holding a client aimed
        // at a stopped server.
        resetSingletons();
        System.clearProperty("backend.url");
        backend.stop();
    }

    private static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{UserRepository.class, TokenApiManager.class, ChannelsApiManager.class,
                EpgApiManager.class, FavoritesApiManager.class, WatchHistoryApiManager.class,
                RecommendationsApiManager.class, FavoritesRepository.class, RecommendationsRepository.class}) {
            // Every listed class must declare a static field named instance; a missing one throws
            // NoSuchFieldException and fails setup or teardown.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void signIn(String user) {
        // Parses the profile JSON and stores the result as the signed-in user.
        UserRepository.getInstance().setUser(GigyaUser.fromJson(user));
    }

    private ListFavoritesParams favoritesParams() {
        // Uses the same uid and sub-profile as toggle(), so the list shows what the toggles
        // stored.
        return new ListFavoritesParams.Builder().setUid("user-1").setSubProfileId("sp1").build();
    }

    /** The favourites list as it stands: the stored rows, then the API's answer (the stored rows stay observed). */
    private List<FavoriteItem> favourites() {
        TestSubscriber<List<FavoriteItem>> subscriber = new TestSubscriber<>();
        // Reading the events right after subscribe works only if the stored rows and the API
        // answer are emitted on the calling thread.
        FavoritesRepository.listFavorites(app, favoritesParams()).subscribe(subscriber);
        // Unsubscribing ends the ongoing observation of the stored rows.
        subscriber.unsubscribe();
        subscriber.assertNoErrors();
        // The last emission is the latest list; with no emission at all the index is -1 and get
        // throws.
        return subscriber.getOnNextEvents().get(subscriber.getOnNextEvents().size() - 1);
    }

    /** The toggle MyStievieFragment.onFavoriteClick sends for a programme (a parent series). */
    private boolean toggle(String programId, boolean favorite) {
        ToggleFavoriteParams params = (ToggleFavoriteParams) new ToggleFavoriteParams.Builder().setUid("user-1")
                .setSubProfileId("sp1").setType(FavoriteGroup.parentSeriesOID).setAssetId(programId)
                .setFavorite(favorite).setChannel("news").build();
        // single() fails unless the toggle emits exactly one value, which is returned to the
        // caller.
        return FavoritesRepository.getInstance().toggleFavorite(app, params).toBlocking().single();
    }

    @Test
    public void screenListsFavouritesContinueWatchingAndRecommendationsFromTheirApis() {
        // One favourite and one episode watched to 600 give each list a known entry.
        toggle("p-news", true);
        UpdateWatchHistoryParams view = (UpdateWatchHistoryParams) new UpdateWatchHistoryParams.Builder()
                .setAssetId("v-s-quiz-1-2").setMarker(600).setDeviceId("device-1").setUid("user-1").setSubProfileId("sp1").build();
        WatchHistoryUseCase.updateWatchHistory(app, view).toBlocking().single();

        // Favourites, as FavoritesObserver puts them into the favourites section.
        List<FavoriteItem> favorites = favourites();
        FavoriteSection section = new FavoriteSection(4);
        section.favorites.addAll(favorites);
        // Called after adding, so that the section's items and count include the new favourite.
        section.updateOffsets();
        assertEquals(1, section.getFavoriteCount());
        assertEquals("p-news", section.favorites.get(0).getAssetId());
        assertTrue(section.getItems().contains(section.favorites.get(0)));

        // Continue watching: the watched episode with its saved position.
        ListWatchHistoryParams historyParams = new ListWatchHistoryParams.Builder().setUid("user-1").setSubProfileId("sp1").build();
        // last() blocks until the source completes and takes its final emission.
        List<WatchHistoryItem> history = WatchHistoryUseCase.listWatchHistory(app, historyParams).toBlocking().last()
                .getResponse().getWatchHistoryItems();
        assertEquals(1, history.size());
        assertEquals("v-s-quiz-1-2", history.get(0).getAssetId());
        assertEquals(600, history.get(0).getMarker());

        // Recommendations, both lists, as productions with their titles.
        RecommendationProductions recommended = RecommendationsRepository.getInstance().getRecommendedProductions(app)
                .toBlocking().last();
        // Both recommendation calls go through the repository singleton that setUp reset.
        assertEquals("group-1", recommended.getUserGroupId());
        List<String> titles = new ArrayList<>();
        for (EpgProduction production : recommended.getRecommendations()) {
            titles.add(production.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("The Evening News"));
        RecommendationProductions byLead = RecommendationsRepository.getInstance().getRecommendedProductionsByLead(app)
                .toBlocking().last();
        assertFalse(byLead.getRecommendations().isEmpty());
        assertFalse(byLead.getLeadTitle().isEmpty());
    }

    @Test
    public void watchingAnEpisodeMakesItsProgrammeTheRecommendationsLead() {
        // With no watch history yet, the lead title is empty.
        assertEquals("", RecommendationsRepository.getInstance().getRecommendedProductionsByLead(app).toBlocking().last().getLeadTitle());

        UpdateWatchHistoryParams view = (UpdateWatchHistoryParams) new UpdateWatchHistoryParams.Builder()
                .setAssetId("v-s-drama-1-1").setMarker(300).setDeviceId("device-1").setUid("user-1").setSubProfileId("sp1").build();
        WatchHistoryUseCase.updateWatchHistory(app, view).toBlocking().single();

        RecommendationProductions byLead = RecommendationsRepository.getInstance().getRecommendedProductionsByLead(app)
                .toBlocking().last();
        // The watched episode's programme becomes the lead, and its own title never appears among
        // the recommendations it leads.
        assertEquals("Harbour Lights", byLead.getLeadTitle());
        assertFalse(byLead.getRecommendations().isEmpty());
        for (EpgProduction production : byLead.getRecommendations()) {
            assertFalse("Harbour Lights".equals(production.getTitle()));
        }
    }

    @Test
    public void favouriteButtonTogglesThroughTheApiAndStoreAndTheListFollows() {
        // Adding returns true, and the local store marks the series as a favourite.
        assertTrue(toggle("p-drama", true));
        assertTrue(FavoritesDatabase.isSeriesFavorite(app, "p-drama").toBlocking().first());
        assertEquals("p-drama", favourites().get(0).getAssetId());

        // The removing toggle's return value is not checked; the store and the list must both be
        // empty afterwards.
        toggle("p-drama", false);
        assertFalse(FavoritesDatabase.isSeriesFavorite(app, "p-drama").toBlocking().first());
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void popupMenuShowsSettingsOnlyForPremiumAndReportsEachAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);

        // A FREE user's menu hides the settings row.
        MyStieviePopupMenu free = new MyStieviePopupMenu(activity, GigyaUser.fromJson(TestStievieApplication.FREE));
        assertEquals(View.GONE, free.textViewMyStievieSettings.getVisibility());

        // The premium user signed in by setUp sees the settings row and the name from their
        // profile.
        MyStieviePopupMenu menu = new MyStieviePopupMenu(activity, UserRepository.getInstance().getUser());
        assertEquals(View.VISIBLE, menu.textViewMyStievieSettings.getVisibility());
        assertEquals("Test User", menu.textViewMyStievieName.getText().toString());
        // The root view holds every row of the menu, so the help and log-out rows are looked up
        // from it.
        View content = menu.textViewMyStievieSettings.getRootView();
        // each row says what it does
        assertEquals("Settings", menu.textViewMyStievieSettings.getText().toString());
        assertEquals("Help", ((TextView) content.findViewById(R.id.textview_my_stievie_help)).getText().toString());
        assertEquals("Log out", ((TextView) content.findViewById(R.id.textview_my_stievie_log_out)).getText().toString());

        final List<Integer> actions = new ArrayList<>();
        final int[] dismissed = {0};
        menu.actionListener = actions::add;
        menu.dismissListener = () -> dismissed[0]++;
        // Each pass shows the menu, lets the main loop settle, then clicks one row, in the order
        // help, log out, settings.
        for (int id : new int[]{R.id.textview_my_stievie_help, R.id.textview_my_stievie_log_out, R.id.textview_my_stievie_settings}) {
            menu.show(anchor, 0);
            shadowOf(Looper.getMainLooper()).idle();
            content.findViewById(id).performClick();
            // The click debouncer lets the next click through on the next main-loop turn.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(java.util.Arrays.asList(MenuAction.HELP, MenuAction.LOG_OUT, MenuAction.SETTINGS), actions);
        // Each click dismisses the menu once, which is why every pass has to show it again first.
        assertEquals(3, dismissed[0]);
    }
}
