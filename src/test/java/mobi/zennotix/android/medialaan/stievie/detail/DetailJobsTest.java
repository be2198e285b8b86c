package mobi.zennotix.android.medialaan.stievie.detail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.adapters.programs.SearchCursorAdapter;
import mobi.zennotix.android.medialaan.stievie.api.cache.EtagCache;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.favorites.FavoritesApiManager;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository;
import mobi.zennotix.android.medialaan.stievie.data.ProgramRepository;
import mobi.zennotix.android.medialaan.stievie.data.SeasonRepository;
import mobi.zennotix.android.medialaan.stievie.firebase.callbacks.ServiceCallbacks;
import mobi.zennotix.android.medialaan.stievie.firebase.deeplink.handler.DeepLinkHandler;
import mobi.zennotix.android.medialaan.stievie.firebase.services.StievieInstanceIDService;
import mobi.zennotix.android.medialaan.stievie.firebase.services.StievieMessagingService;
import mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.providers.BroadcastsContentProvider;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.SeasonView;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail jobs, as far as their code is in the build, against the backend stand-in. The API
 * managers are set up as StievieApplication sets them up, with the client's first interceptor
 * sending every request to the stand-in. The detail fragments themselves and DetailActivity wait
 * on BaseFragment/BaseActivity (see the README), so the jobs go through the repositories, views,
 * adapters, deep-link handler and service that those screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailJobsTest {

    private static volatile HttpUrl target;

    private static final Interceptor TO_BACKEND = chain -> {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        target = HttpUrl.parse(backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));

        UserRepository.init(app);
        UserRepository user = UserRepository.getInstance();
        user.setUser(GigyaUser.fromJson("{\"UID\":\"u1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"123\"}"));
        user.setToken("t0");
        user.setSubProfile(JsonUtils.fromJson("{\"id\":\"sp1\"}", SubProfile.class));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(TO_BACKEND).addInterceptor(logging)
                .cache(EtagCache.create(app)).build();
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        GsonConverterFactory gson = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        ChannelsApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        EpgApiManager.init(app, client, apiKeyInterceptor, rx);
        FavoritesApiManager.init(app, client, gson, rx);
        // As on the start screen, the channels are fetched and stored before any detail opens.
        ChannelLoader.loadChannels(app).toBlocking().last();
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
        backend.stop();
    }

    /** Each test starts as a fresh process: the managers that init keeps (with their client) are dropped. */
    private static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{UserRepository.class, ChannelsApiManager.class, EpgApiManager.class, FavoritesApiManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Programme detail: the programme is found, its seasons are listed in order in the season
     * selector, choosing a season reports it, and that season's episodes are read back from the
     * broadcasts store under "programme/season" as the programme detail reads them.
     */
    @Test
    public void programmeDetailListsSeasonsAndTheChosenSeasonsEpisodes() {
        Program program = ProgramRepository.findProgramById(app, "p-quiz").toBlocking().first();
        assertEquals("p-quiz", program.getId());
        assertEquals("Family Quiz", program.getTitle());

        // The seasons follow the stored broadcasts (the detail keeps listening): the first answer.
        List<SeasonObject> seasons = SeasonRepository.getSeasons(app, "p-quiz").toBlocking().first();
        assertEquals(2, seasons.size());
        assertEquals("s-quiz-1", seasons.get(0).getId());
        assertEquals("s-quiz-2", seasons.get(1).getId());

        SeasonView seasonView = new SeasonView(app);
        List<SeasonObject> chosen = new ArrayList<>();
        seasonView.setOnSeasonSelectedListener((view, season) -> chosen.add(season));
        seasonView.adapter.setItems(seasons);
        seasonView.setExpandable(true);
        seasonView.setSeasonViewText(false);
        layOut(seasonView);
        RecyclerView list = seasonView.recyclerViewSeasons;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).findViewById(R.id.textview_season).performClick();
        // The choice is reported once the checkmark animation has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, chosen.size());
        assertEquals("s-quiz-2", chosen.get(0).getId());
        assertEquals("s-quiz-2", seasonView.getSelectedSeason().getId());

        List<EpgBroadcast> episodes = CursorQuery.query(app, EpgBroadcast.class,
                Uri.withAppendedPath(BroadcastsContentProvider.programUri, "p-quiz/s-quiz-2"), true).toBlocking().first();
        assertFalse(episodes.isEmpty());
        for (EpgBroadcast episode : episodes) {
            assertEquals("s-quiz-2", episode.getSeasonId());
        }
    }

    /**
     * Search: a typed query finds the matching production, the result list shows its title, and
     * choosing the row hands that production on; a query with no match lists nothing.
     */
    @Test
    public void searchListsProductionsForAQueryAndOpensTheChosenOne() {
        List<EpgProduction> found = EpgApiManager.getInstance().search(app, "quiz").toBlocking().single().getEpgProductions();

        SearchCursorAdapter adapter = new SearchCursorAdapter(app);
        List<EpgProduction> opened = new ArrayList<>();
        adapter.listener = (view, item) -> opened.add(item);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.setItems(found);
        layOut(list);

        assertEquals(1, adapter.getItemCount());
        assertEquals("Family Quiz", ((TextView) list.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(1, opened.size());
        assertEquals("Family Quiz", opened.get(0).getTitle());

        List<EpgProduction> none = EpgApiManager.getInstance().search(app, "no such programme").toBlocking().single().getEpgProductions();
        adapter.setItems(none);
        assertEquals(0, adapter.getItemCount());
    }

    /**
     * Deep links: DeepLinkHandler, as DetailActivity creates it, looks up what a program link of
     * four to six segments names and reports it with the season and episode ids; an episode link
     * finds that episode's broadcast; anything else is passed over.
     */
    @Test
    public void deepLinkResolvesToTheProgrammeOrEpisodeItNames() {
        List<String> calls = new ArrayList<>();
        ServiceCallbacks navigator = new ServiceCallbacks() {
            @Override public void onServiceStarted() { calls.add("error shown"); }
            @Override public void onServiceStopped() { calls.add("passed over"); }
            @Override public void onServiceError() { calls.add("found"); }
        };
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();

        DeepLinkHandler program = new DeepLinkHandler(app, fragments, navigator);
        program.handleUri(Uri.parse("be.stievie://app/detail/x/program/p-quiz/s-quiz-2/e-s-quiz-2-1"));
        awaitCall(calls);
        assertEquals("found", calls.get(0));
        assertEquals("p-quiz", program.program.getId());
        assertEquals("s-quiz-2", program.seasonId);
        assertEquals("e-s-quiz-2-1", program.episodeId);

        calls.clear();
        DeepLinkHandler episode = new DeepLinkHandler(app, fragments, navigator);
        episode.handleUri(Uri.parse("be.stievie://app/detail/x/episode/e-s-quiz-2-1"));
        awaitCall(calls);
        assertEquals("found", calls.get(0));
        assertEquals("e-s-quiz-2-1", episode.broadcast.getEpisodeId());

        calls.clear();
        new DeepLinkHandler(app, fragments, navigator).handleUri(Uri.parse("be.stievie://app/live/news"));
        assertEquals("passed over", calls.get(0));
    }

    /**
     * Favourite button: each tap flips the programme's favourite state and reports it; the
     * report is sent, as the programme detail's onFavoriteToggled sends it, to the favourites API
     * and store, which then hold the programme, and no longer after the second tap.
     */
    @Test
    public void favouriteButtonAddsAndRemovesTheProgramme() {
        FavoriteButton button = new FavoriteButton(app);
        List<Boolean> reported = new ArrayList<>();
        button.setToggleFavoriteListener((b, favorite, duration) -> {
            reported.add(favorite);
            ToggleFavoriteParams params = new ToggleFavoriteParams.Builder()
                    .setUid(UserRepository.getInstance().getUser().uid)
                    .setSubProfileId(UserRepository.getInstance().getSubProfileId())
                    .setType(FavoriteGroup.parentSeriesOID)
                    .setAssetId("p-quiz")
                    .setFavorite(favorite)
                    .build();
            FavoritesRepository.getInstance().toggleFavorite(b.getContext(), params).toBlocking().last();
        });
        layOut(button);

        button.performClick();
        assertEquals(1, reported.size());
        assertTrue(reported.get(0));
        assertTrue(FavoritesDatabase.isSeriesFavorite(app, "p-quiz").toBlocking().first());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        assertEquals(2, reported.size());
        assertFalse(reported.get(1));
        assertFalse(FavoritesDatabase.isSeriesFavorite(app, "p-quiz").toBlocking().first());
    }

    /**
     * A push message carrying a deep link reaches StievieMessagingService as the intent the
     * messaging service receives, is handled, and the service stops itself; a new token, and a
     * token refresh at the instance-id service, too.
     */
    @Test
    public void pushMessageIsDeliveredToTheMessagingService() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "sender");
        push.putExtra("gcm.notification.body", "Family Quiz tonight");
        push.putExtra("link", "be.stievie://app/detail/x/program/p-quiz");
        ServiceController<StievieMessagingService> controller = Robolectric.buildService(StievieMessagingService.class, push);
        controller.create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok");
        ServiceController<StievieMessagingService> second = Robolectric.buildService(StievieMessagingService.class, token);
        second.create().startCommand(0, 2);
        assertTrue(shadowOf(second.get()).isStoppedBySelf());

        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        ServiceController<StievieInstanceIDService> instanceId = Robolectric.buildService(StievieInstanceIDService.class, refresh);
        instanceId.create().startCommand(0, 3);
        assertTrue(shadowOf(instanceId.get()).isStoppedBySelf());
    }

    /** Lets the lookup run on its io thread and its answer arrive on the main looper. */
    private static void awaitCall(List<String> calls) {
        long until = System.currentTimeMillis() + 10_000;
        while (calls.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse("no answer from the deep-link handler", calls.isEmpty());
    }

    /** Shows the view in a window, lets animations (the season list opening) finish, and lays it out. */
    private void layOut(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
