package mobi.zennotix.android.medialaan.stievie.api;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.cache.EtagCache;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.api.errors.ErrorResponse;
import mobi.zennotix.android.medialaan.stievie.api.favorites.FavoritesApiManager;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ListFavoritesParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.RecommendationsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationProductions;
import mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.WatchParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.ListWatchHistoryResult;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository;
import mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.providers.ChannelsContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.FavoritesContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.WatchHistoryContentProvider;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The API managers, set up as StievieApplication sets them up, against a MockWebServer: an
 * interceptor in front of the shared client sends every hard-coded host to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagersTest {

    private static volatile HttpUrl target;

    private static final Interceptor TO_MOCK_SERVER = chain -> {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder().scheme("http").host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        target = server.url("/");
        app = RuntimeEnvironment.getApplication();
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));

        UserRepository.init(app);
        UserRepository user = UserRepository.getInstance();
        user.setUser(GigyaUser.fromJson("{\"UID\":\"u1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"123\"}"));
        user.setToken("t0");
        user.setSubProfile(JsonUtils.fromJson("{\"id\":\"sp1\"}", SubProfile.class));

        // As StievieApplication.createHttpClient, with the redirect first.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(TO_MOCK_SERVER).addInterceptor(logging)
                .cache(EtagCache.create(app)).build();
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        GsonConverterFactory gson = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        ChannelsApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        EpgApiManager.init(app, client, apiKeyInterceptor, rx);
        FavoritesApiManager.init(app, client, gson, rx);
        TokenApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        WatchHistoryApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        VodApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        RecommendationsApiManager.init(client, apiKeyInterceptor, gson, rx);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void enqueue(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private void storeChannel() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("id", "ch1");
        values.put("name", "One");
        app.getContentResolver().insert(ChannelsContentProvider.contentUri, values);
    }

    private static final String CHANNELS = "{\"response\":{\"channels\":[{\"id\":\"ch1\",\"name\":\"One\",\"premium\":false},"
            + "{\"id\":\"ch2\",\"name\":\"Two\",\"premium\":false}]}}";
    private static final String BROADCASTS = "{\"response\":{\"broadcasts\":[{\"id\":\"b1\",\"channel\":\"ch1\","
            + "\"start\":{\"display\":\"2026-12-16T10:00:00.000Z\"},\"stop\":{\"display\":\"2026-12-16T11:00:00.000Z\"},"
            + "\"program\":{\"id\":\"p1\",\"title\":\"News\"},\"season\":{\"id\":\"s1\"},\"episode\":{\"id\":\"e1\",\"title\":\"Monday\"}}]}}";

    @Test
    public void channelsAreFetchedAndStored() throws Exception {
        enqueue(200, CHANNELS);

        List<Channel> channels = ChannelLoader.loadChannels(app).toBlocking().last();

        assertEquals(2, channels.size());
        RecordedRequest request = server.takeRequest();
        assertEquals("/channels/v1/channels", request.getPath());
        assertEquals("apikey=PHONE_API_KEY_PLACEHOLDER", request.getHeader("Authorization"));
        assertEquals(2, count(ChannelsContentProvider.contentUri));
    }

    @Test
    public void epgBroadcastsOfADayAreStored() throws Exception {
        enqueue(200, BROADCASTS);
        Channel channel = JsonUtils.fromJson("{\"id\":\"ch1\"}", Channel.class);

        BroadcastsListResult result = EpgRepository.getBroadcastsForDay(app, Calendar.getInstance(),
                Collections.singletonList(channel)).toBlocking().single();

        assertEquals("News", result.getEpgBroadcasts().get(0).getProgram().getTitle());
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/epg/v3/broadcasts", url.encodedPath());
        assertEquals("ch1", url.queryParameter("channels"));
        assertEquals("overlap", url.queryParameter("timeSelectionMode"));
        assertEquals(1, count(Uri.withAppendedPath(EpgContentProvider.itemUri, "b1")));
    }

    @Test
    public void vodVideoIsLookedUpThenWatched() throws Exception {
        storeChannel();
        enqueue(200, "{\"request\":{\"offset\":0,\"limit\":0},\"response\":{\"total\":1,\"videos\":[{\"id\":\"v1\",\"channel\":\"ch1\","
                + "\"episode\":{\"id\":\"e1\",\"title\":\"Monday\"},\"publication\":{\"begin\":\"2026-12-01T10:00:00.000Z\"}}]}}");
        enqueue(200, "{\"response\":{\"dash-cenc\":{\"url\":\"\",\"assetId\":\"\"},\"hls-encrypted\":{\"url\":\"http://media/v1.m3u8\"}}}");

        VideoItem item = VodApiManager.getInstance().watch(app, "e1").toBlocking().single();

        assertEquals("http://media/v1.m3u8", item.getUrl());
        HttpUrl list = server.takeRequest().getRequestUrl();
        assertEquals("/vod/v2/videos", list.encodedPath());
        assertEquals("e1", list.queryParameter("episodeIds"));
        assertEquals("ch1", list.queryParameter("channels"));
        HttpUrl watch = server.takeRequest().getRequestUrl();
        assertEquals("/vod/v2/videos/v1/watch", watch.encodedPath());
        assertEquals("t0", watch.queryParameter("access_token"));
        assertEquals("PHONE_API_KEY_PLACEHOLDER", watch.queryParameter("apikey"));
    }

    @Test
    public void favouritesAreFetchedEnrichedAndStored() throws Exception {
        storeChannel();
        enqueue(200, "{\"response\":[{\"user_id\":\"u1\",\"sub_profile_id\":\"sp1\",\"type\":\"programOID\",\"asset_id\":\"e1\"}]}");
        enqueue(200, "{\"response\":{\"productions\":[{\"id\":\"e1\",\"episodeId\":\"e1\",\"type\":\"episode\",\"title\":\"Monday\"}]}}");
        ListFavoritesParams params = new ListFavoritesParams.Builder().setUid("u1").setSubProfileId("sp1").build();

        TestSubscriber<List<FavoriteItem>> subscriber = new TestSubscriber<>();
        FavoritesRepository.listFavorites(app, params).subscribe(subscriber);

        List<FavoriteItem> fromApi = subscriber.getOnNextEvents().get(subscriber.getOnNextEvents().size() - 1);
        assertEquals("e1", fromApi.get(0).getAssetId());
        RecordedRequest request = server.takeRequest();
        assertEquals("/favorites/v1/accounts/u1/subprofiles/sp1/favorites", request.getRequestUrl().encodedPath());
        assertEquals("access_token=t0", request.getHeader("Authorization"));
        assertEquals("e1", server.takeRequest().getRequestUrl().queryParameter("episodeIds"));
        assertEquals(1, count(Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri, "sp1")));
        subscriber.unsubscribe();
    }

    @Test
    public void watchHistoryIsPagedAndStored() throws Exception {
        String item = "{\"id\":\"v%d\",\"channel\":\"ch1\",\"watch_history\":{\"asset_id\":\"v%d\",\"sub_profile_id\":\"sp1\",\"marker\":30}}";
        enqueue(200, "{\"response\":{\"total\":2,\"watch\":[" + String.format(item, 1, 1) + "," + String.format(item, 2, 2) + "]}}");
        enqueue(200, "{\"response\":{\"total\":2,\"watch\":[]}}");
        ListWatchHistoryParams params = new ListWatchHistoryParams.Builder().setUid("u1").setSubProfileId("sp1").build();

        ListWatchHistoryResult result = WatchHistoryUseCase.listWatchHistory(app, params).toBlocking().single();

        assertEquals(2, result.getResponse().getWatchHistoryItems().size());
        assertEquals("0", server.takeRequest().getRequestUrl().queryParameter("offset"));
        RecordedRequest second = server.takeRequest();
        assertEquals("10", second.getRequestUrl().queryParameter("offset"));
        assertEquals("access_token=t0,apikey=PHONE_API_KEY_PLACEHOLDER", second.getHeader("Authorization"));
        assertEquals(2, count(Uri.withAppendedPath(WatchHistoryContentProvider.subProfileIdUri, "sp1")));
    }

    @Test
    public void recommendationsAreResolvedToProductions() throws Exception {
        enqueue(200, CHANNELS);
        enqueue(200, "{\"response\":{\"recommendations\":[{\"programId\":\"p1\"}],\"userGroupId\":\"g1\"}}");
        enqueue(200, "{\"response\":{\"productions\":[{\"id\":\"p1\",\"programId\":\"p1\",\"type\":\"program\",\"title\":\"News\"}]}}");

        RecommendationProductions result = RecommendationsRepository.getInstance().getRecommendedProductions(app)
                .toBlocking().last();

        assertEquals("News", result.getRecommendations().get(0).getTitle());
        server.takeRequest();
        HttpUrl recommendations = server.takeRequest().getRequestUrl();
        assertEquals("/recommendations/v1/recommendations", recommendations.encodedPath());
        assertEquals("sp1", recommendations.queryParameter("subProfileId"));
        assertEquals("p1", server.takeRequest().getRequestUrl().queryParameter("programIds"));
    }

    @Test
    public void userTokenIsRequestedAndKept() throws Exception {
        enqueue(200, "{\"response\":\"t1\"}");

        assertEquals("t1", TokenApiManager.getInstance().refreshToken().toBlocking().single().getResponse());

        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/user/v1/gigya/request_token", url.encodedPath());
        assertEquals("u1", url.queryParameter("uid"));
        assertEquals("sig", url.queryParameter("signature"));
        assertEquals("t1", UserRepository.getInstance().getToken());
    }

    @Test
    public void tokenIsRefreshedOn401AndTheRequestRepeated() throws Exception {
        enqueue(401, "{\"error\":{\"code\":401,\"message\":\"expired\"}}");
        enqueue(200, "{\"response\":\"t2\"}");
        enqueue(200, "{\"response\":{\"total\":0,\"watch\":[]}}");
        ListWatchHistoryParams params = new ListWatchHistoryParams.Builder().setUid("u1").setSubProfileId("sp1").build();

        WatchHistoryApiManager.getInstance().list(params, false).toBlocking().single();

        assertEquals("access_token=t0,apikey=PHONE_API_KEY_PLACEHOLDER", server.takeRequest().getHeader("Authorization"));
        assertEquals("/user/v1/gigya/request_token", server.takeRequest().getRequestUrl().encodedPath());
        assertEquals("apikey=PHONE_API_KEY_PLACEHOLDER,access_token=t2", server.takeRequest().getHeader("Authorization"));
        assertEquals("t2", UserRepository.getInstance().getToken());
    }

    @Test
    public void errorBodiesReachCallersAsMapped() throws Exception {
        enqueue(403, "{\"error\":{\"code\":403,\"message\":\"expired\",\"errors\":[{\"reason\":\"episodeExpired\"}]}}");
        TestSubscriber<Object> watch = new TestSubscriber<>();
        VodApiManager.getInstance().watch(new WatchParams.Builder().setVideoId("v1").build()).subscribe(watch);
        ErrorResponse error = ErrorResponse.parse(watch.getOnErrorEvents().get(0));
        assertEquals(403, error.getErrorDefinition().getCode());
        assertEquals(ErrorResponse.ErrorType.EXPIRED, error.getErrorDefinition().getErrors().get(0).getErrorType());

        // A favourite the server no longer has counts as deleted, and the stored row goes.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("asset_id", "e1");
        row.put("user_id", "u1");
        row.put("sub_profile_id", "sp1");
        app.getContentResolver().insert(FavoritesContentProvider.contentUri, row);
        enqueue(400, "{\"error\":{\"code\":400,\"errors\":[{\"message\":\"No such favorite found for given sub profile\"}]}}");
        ToggleFavoriteParams toggle = (ToggleFavoriteParams) new ToggleFavoriteParams.Builder().setFavorite(false).setType(FavoriteGroup.programOID)
                .setUid("u1").setSubProfileId("sp1").setAssetId("e1").build();

        assertEquals(Boolean.FALSE, FavoritesRepository.getInstance().toggleFavorite(app, toggle).toBlocking().single());
        assertEquals(0, count(Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri, "sp1")));
    }
}
