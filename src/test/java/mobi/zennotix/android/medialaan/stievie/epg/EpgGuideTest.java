package mobi.zennotix.android.medialaan.stievie.epg;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.EpgChannelIconAdapter;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import mobi.zennotix.android.medialaan.stievie.views.epg.ChannelIconCarousel;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgChannelIconView;
import mobi.zennotix.android.medialaan.stievie.views.epg.PhoneSelectDateView;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The guide's loading as EpgFragment does it (the day-wide request that fills the local store, then
 * one local query per channel for the chosen date), and the phone date list choosing another day,
 * against the backend stand-in. EpgFragment itself waits on BaseFragment and StievieApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgGuideTest {

    private static final String[] CHANNELS = {"news", "family", "sports"};

    /** Read per request: the API managers may keep the client of an earlier test. */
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
        target = HttpUrl.get(backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));
        UserRepository.init(app);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(TO_BACKEND).build();
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        // init takes effect once per class; another test class may have set them up for its own server
        reset(ChannelsApiManager.class);
        reset(EpgApiManager.class);
        ChannelsApiManager.init(app, client, apiKeyInterceptor, GsonConverterFactory.create(JsonUtils.getGson()), rx);
        EpgApiManager.init(app, client, apiKeyInterceptor, rx);
    }

    private static void reset(Class<?> manager) throws Exception {
        java.lang.reflect.Field instance = manager.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private List<Channel> channels() {
        return ChannelLoader.loadChannels(app).toBlocking().last();
    }

    /** The day as EpgFragment first picks it: before 05:00 the previous day, at 12:00. */
    private static Calendar guideToday() {
        Calendar calendar = TimeUtils.brusselsCalendar();
        if (calendar.get(Calendar.HOUR_OF_DAY) < 5) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar;
    }

    /** Loads a day for all channels, then reads one channel's broadcasts as the guide page does. */
    private List<EpgBroadcast> loadDay(Calendar day, String channelId) {
        EpgRepository.getInstance();
        assertNotNull(EpgRepository.getBroadcastsForDay(app, day, channels()).toBlocking().single());
        Uri uri = Uri.withAppendedPath(EpgContentProvider.dateUri,
                DateFormatter.formatIsoDate(day.getTimeInMillis()) + "/" + channelId);
        return CursorQuery.query(app, EpgBroadcast.class, uri, false).toBlocking().first();
    }

    private static void assertBroadcastDay(Calendar day, List<EpgBroadcast> broadcasts, String channelId) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(day.getTimeInMillis());
        start.set(Calendar.HOUR_OF_DAY, 5);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);

        assertFalse(broadcasts.isEmpty());
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (EpgBroadcast broadcast : broadcasts) {
            assertEquals(channelId, broadcast.getChannel());
            // each one overlaps the broadcast day
            assertTrue(broadcast.getBroadcastEndDate() > start.getTimeInMillis());
            assertTrue(broadcast.getBroadcastDate() < end.getTimeInMillis());
            first = Math.min(first, broadcast.getBroadcastDate());
            last = Math.max(last, broadcast.getBroadcastEndDate());
        }
        // together they cover 05:00 to 05:00
        assertTrue(first <= start.getTimeInMillis());
        assertTrue(last >= end.getTimeInMillis());
    }

    @Test
    public void todaysGuideListsEachChannelFromFiveToFiveWithTheBroadcastOnNow() {
        // the channel icons, as EpgFragment hands them to the carousel: one per channel between two spacers
        List<Channel> channels = channels();
        assertEquals(CHANNELS.length, channels.size());
        List<String> logoUrls = new ArrayList<>();
        for (Channel channel : channels) {
            assertNotNull(channel.getLogoUrl());
            logoUrls.add(channel.getLogoUrl());
        }
        logoUrls.add(0, "");
        logoUrls.add("");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelIconCarousel carousel = new ChannelIconCarousel(activity);
        EpgChannelIconAdapter iconAdapter = new EpgChannelIconAdapter(activity);
        carousel.setAdapter(iconAdapter);
        iconAdapter.setItems(logoUrls);
        activity.setContentView(carousel);
        carousel.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 5000, 200);
        for (int i = 1; i <= CHANNELS.length; i++) {
            RecyclerView.ViewHolder holder = carousel.findViewHolderForAdapterPosition(i);
            assertTrue(holder.itemView instanceof EpgChannelIconView);
            assertEquals(i, ((EpgChannelIconView) holder.itemView).getPosition());
        }

        Calendar today = guideToday();
        // the guide's lists scroll to the broadcast on now
        assertEquals(BroadcastSlot.LIVE, BroadcastSlot.findByDate(today));
        long now = TimeUtils.serverTimeMillis();
        for (String channelId : CHANNELS) {
            List<EpgBroadcast> broadcasts = loadDay(today, channelId);
            assertBroadcastDay(today, broadcasts, channelId);
            boolean onNow = false;
            for (EpgBroadcast broadcast : broadcasts) {
                onNow |= broadcast.getBroadcastDate() <= now && now < broadcast.getBroadcastEndDate();
            }
            assertTrue(channelId + " has the broadcast on now", onNow);
        }
    }

    @Test
    public void choosingAnotherDayLoadsThatDaysBroadcasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneSelectDateView dateView = new PhoneSelectDateView(activity);
        activity.setContentView(dateView);
        final List<Calendar> chosen = new ArrayList<>();
        dateView.setOnDateSelectedListener((view, calendar) -> chosen.add(calendar));
        dateView.setSelectedDate(guideToday());
        dateView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        dateView.layout(0, 0, 1000, 5000);

        // position 6 is today, 4 is two days ago
        RecyclerView list = dateView.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = list.findViewHolderForLayoutPosition(4);
        assertNotNull(holder);
        holder.itemView.performClick();
        assertEquals(1, chosen.size());

        Calendar day = chosen.get(0);
        Calendar expected = guideToday();
        expected.add(Calendar.DATE, -2);
        assertEquals(DateFormatter.formatIsoDate(expected.getTimeInMillis()), DateFormatter.formatIsoDate(day.getTimeInMillis()));

        // another day opens at prime time
        assertEquals(BroadcastSlot.PRIME_TIME, BroadcastSlot.findByDate(day));
        List<EpgBroadcast> broadcasts = loadDay(day, "family");
        assertBroadcastDay(day, broadcasts, "family");
    }
}
