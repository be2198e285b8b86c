package mobi.zennotix.android.medialaan.stievie.epg;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.EpgActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.EpgChannelIconAdapter;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.EpgFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.views.epg.ChannelIconCarousel;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgChannelIconView;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide's loading as EpgFragment does it (the day-wide request that fills the local store, then
 * one local query per channel for the chosen date), and, in the guide itself (EpgActivity, behind
 * its sunset screen), another day chosen in its date panel and a phone page one screen wide,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class EpgGuideTest {

    private static final String[] CHANNELS = {"news", "family", "sports"};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestStievieApplication.signIn(TestStievieApplication.FREE);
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
        Calendar start = Calendar.getInstance(TimeUtils.BRUSSELS_ZONE);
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
    public void twoChannelsWithTheSameIconEachKeepTheirPlaceInTheCarousel() {
        // two channels that show the same icon, between the spacers, as EpgFragment hands them over
        String logo = channels().get(0).getLogoUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelIconCarousel carousel = new ChannelIconCarousel(activity);
        EpgChannelIconAdapter iconAdapter = new EpgChannelIconAdapter(activity);
        carousel.setAdapter(iconAdapter);
        iconAdapter.setItems(Arrays.asList("", logo, logo, ""));
        activity.setContentView(carousel);
        carousel.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 5000, 200);
        // the second one's icon selects the second channel
        assertEquals(2, ((EpgChannelIconView) carousel.findViewHolderForAdapterPosition(2).itemView).getPosition());
    }

    /**
     * Android tells an observer of a URI of changes to its ancestors as well: the guide observes
     * date/{day}/{channel}, and the store announces date/{day}. Robolectric's resolver tells only
     * the observers of the URI and of its ancestors, so this hands each day's change on to its
     * channels, as Android does.
     */
    private void announceDayChangesToTheirChannels() {
        ContentResolver resolver = app.getContentResolver();
        resolver.registerContentObserver(EpgContentProvider.dateUri, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && uri.getPathSegments().size() == 2) {
                    for (String channelId : CHANNELS) {
                        resolver.notifyChange(Uri.withAppendedPath(uri, channelId), null);
                    }
                }
            }
        });
    }

    /** The guide as EpgActivity shows it once its sunset screen answers RESULT_OK. */
    private static EpgFragment guideBehindTheSunset() {
        EpgActivity activity = Robolectric.buildActivity(EpgActivity.class).setup().get();
        ShadowActivity.IntentForResult sunset = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(355, sunset.requestCode);
        shadowOf(activity).receiveResult(sunset.intent, Activity.RESULT_OK, null);
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        return (EpgFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The broadcasts that the guide's page of a channel lists. */
    private static List<EpgBroadcast> shownPage(EpgFragment guide, String channelId) {
        ViewPager pager = guide.getView().findViewById(R.id.viewpager_channels);
        List<EpgBroadcast> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recyclerview);
            if (list != null && list.getAdapter() instanceof ChannelAdapter) {
                for (Object item : ((ChannelAdapter) list.getAdapter()).items) {
                    if (channelId.equals(((EpgBroadcast) item).getChannel())) {
                        shown.add((EpgBroadcast) item);
                    }
                }
            }
        }
        return shown;
    }

    @Test
    public void choosingAnotherDayInTheGuideShowsThatDaysBroadcasts() {
        // the home screen, shown first, has stored the channels
        channels();
        announceDayChangesToTheirChannels();
        EpgFragment guide = guideBehindTheSunset();
        Calendar today = guideToday();
        runUntil(() -> !shownPage(guide, "news").isEmpty());
        assertBroadcastDay(today, shownPage(guide, "news"), "news");

        // the date panel lists the days around today's date in Brussels at position 6 (labelled
        // Tomorrow before 05:00, when the guide still shows the day before): 4 is two dates back
        guide.getView().findViewById(R.id.epg_date_button_view).performClick();
        RecyclerView dates = guide.getView().findViewById(R.id.phone_select_date_view).findViewById(R.id.recyclerview);
        dates.scrollToPosition(4);
        runUntil(() -> dates.findViewHolderForLayoutPosition(4) != null);
        dates.findViewHolderForLayoutPosition(4).itemView.performClick();
        // the guide reloads 350 ms after the pick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));

        Calendar day = TimeUtils.brusselsCalendar();
        day.add(Calendar.DATE, -2);
        day.set(Calendar.HOUR_OF_DAY, 12);
        Calendar todayStart = (Calendar) today.clone();
        todayStart.set(Calendar.HOUR_OF_DAY, 5);
        runUntil(() -> {
            List<EpgBroadcast> shown = shownPage(guide, "news");
            return !shown.isEmpty() && shown.get(shown.size() - 1).getBroadcastDate() < todayStart.getTimeInMillis();
        });
        assertBroadcastDay(day, shownPage(guide, "news"), "news");
    }

    @Test
    public void aPhoneGuidePageIsAsWideAsThePager() {
        channels();
        EpgFragment guide = guideBehindTheSunset();
        ViewPager pager = guide.getView().findViewById(R.id.viewpager_channels);
        runUntil(() -> pager.getChildCount() > 0 && pager.getWidth() > 0);
        assertEquals(pager.getWidth(), pager.getChildAt(0).getWidth());
    }
}
