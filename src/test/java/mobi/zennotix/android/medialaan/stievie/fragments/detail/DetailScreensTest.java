/*
 * Robolectric tests that sign in with the FREE account, load the channel list, and then drive the
 * detail, search, push-notification and deep-link screens against fixed data such as the "family"
 * channel, the season id "s-quiz-2" and known programme titles. The guide helper first runs the
 * day-wide broadcast request, which fills the local store, and then reads one channel back through
 * the content provider, so every broadcast a test opens comes from the same rows the app would
 * show. openDetail and the playback tests sleep before acting so that the app's own time-based
 * throttles do not swallow a second start within one run. Each test waits with runUntil for
 * asynchronous work rather than assuming it finishes at once.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Collections;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.activities.SearchActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.DashDrmPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.HlsPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LiveCarouselPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.firebase.deeplink.handler.DeepLinkPlayerPresenter;
import mobi.zennotix.android.medialaan.stievie.firebase.services.StievieMessagingService;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.movie.PhoneMovieDetailFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.movie.TabletMovieDetailFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.programs.PhoneProgramDetailFragment;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens as DetailActivity opens them from a broadcast intent (the sunset check
 * guards only its deep-link start) or a push's link, search in SearchActivity, and an episode link
 * handed to DeepLinkPlayerPresenter, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class DetailScreensTest {

    /**
     * A started intent counts as playback when its component is any one of these three player
     * activities, since the app may choose among them.
     */
    private static final List<String> PLAYERS = Arrays.asList(HlsPlayerActivity.class.getName(),
            DashDrmPlayerActivity.class.getName(), LiveCarouselPlayerActivity.class.getName());

    /**
     * Set in setUp and used by the guide and push tests to reach the content resolver and the
     * notification service.
     */
    private Application app;
    /**
     * Filled once per test in setUp and handed to every day-wide broadcast request in guide.
     */
    private List<Channel> channels;

    /**
     * Signs in before the channel load, and blocks on the load's last emission so each test begins
     * with the complete channel list.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        channels = ChannelLoader.loadChannels(app).toBlocking().last();
    }

    /** A day's broadcasts of a channel (0 today, -1 yesterday), as the guide stores and reads them. */
    private List<EpgBroadcast> guide(String channelId, int days) {
        // Before 05:00 the broadcast day still belongs to the previous date, so at 03:30 with days
        // = -1 the day moves back twice and lands two dates earlier.
        Calendar day = TimeUtils.brusselsCalendar();
        if (day.get(Calendar.HOUR_OF_DAY) < 5) {
            day.add(Calendar.DATE, -1);
        }
        day.add(Calendar.DATE, days);
        // Noon sits well inside the 05:00-to-05:00 broadcast day, so the formatted date below is
        // the broadcast day itself.
        day.set(Calendar.HOUR_OF_DAY, 12);
        EpgRepository.getInstance();
        // single() blocks until the day request completes and fails if it emits more than once;
        // the result is dropped because only the stored rows are read afterwards.
        EpgRepository.getBroadcastsForDay(app, day, channels).toBlocking().single();
        // The provider path is date/{ISO date}/{channel id}, and first() takes the cursor's first
        // emission as the list of that channel's broadcasts.
        return CursorQuery.query(app, EpgBroadcast.class, Uri.withAppendedPath(EpgContentProvider.dateUri,
                DateFormatter.formatIsoDate(day.getTimeInMillis()) + "/" + channelId), false).toBlocking().first();
    }

    /**
     * Scans in list order and returns the earliest broadcast with the given status; the
     * AssertionError names the status so a missing fixture is obvious in the failure.
     */
    private static EpgBroadcast first(List<EpgBroadcast> broadcasts, Status status) {
        for (EpgBroadcast broadcast : broadcasts) {
            if (broadcast.getStatus() == status) {
                return broadcast;
            }
        }
        throw new AssertionError("no " + status + " broadcast");
    }

    /** Opens DetailActivity with the broadcast intent and returns the detail it shows. */
    private static Fragment openDetail(EpgBroadcast broadcast) throws InterruptedException {
        // the factory makes no second detail within 1 s of the last
        Thread.sleep(1100);
        // A static helper cannot reach the test's field, so it fetches the application again.
        Application app = RuntimeEnvironment.getApplication();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, DetailActivity.createIntent(app, broadcast)).setup().get();
        // The detail fragment is attached asynchronously, so the wait is needed before it can be
        // looked up.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(detail);
        return detail;
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView and with a NullPointerException
     * if the view lacks it.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** A film, as yesterday's guide lists it: a broadcast of no series. */
    private EpgBroadcast movie() {
        // Takes yesterday's family broadcasts and returns the first one whose parent series id is
        // empty, which the detail screens treat as a film.
        for (EpgBroadcast broadcast : guide("family", -1)) {
            if (broadcast.getParentSeriesOID().isEmpty()) {
                return broadcast;
            }
        }
        throw new AssertionError("no film in the guide");
    }

    /**
     * Besides the text, the play button must be both visible and enabled, because a shown but
     * disabled button would not start playback.
     */
    private static void assertShowsTheMovie(Fragment detail, EpgBroadcast movie) {
        assertEquals(movie.getTitle(), text(detail, R.id.textview_title));
        assertEquals(movie.getDescription(), text(detail, R.id.textview_description));
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.playbutton).getVisibility());
        assertTrue(detail.getView().findViewById(R.id.playbutton).isEnabled());
    }

    @Test
    public void aMoviesDetailOnThePhone() throws Exception {
        EpgBroadcast movie = movie();
        Fragment detail = openDetail(movie);
        assertTrue(detail instanceof PhoneMovieDetailFragment);
        assertShowsTheMovie(detail, movie);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aMoviesDetailOnTheTablet() throws Exception {
        EpgBroadcast movie = movie();
        Fragment detail = openDetail(movie);
        assertTrue(detail instanceof TabletMovieDetailFragment);
        assertShowsTheMovie(detail, movie);
        // Only the tablet layout has this larger title, and it must repeat the same title.
        assertEquals(movie.getTitle(), text(detail, R.id.textview_title_big));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a common phone: the header leaves the episode list room
    public void anEpisodesPlayButtonStartsPlayback() throws Exception {
        // The first broadcast already aired today on the family channel belongs to a series, so
        // the programme detail opens.
        Fragment detail = openDetail(first(guide("family", 0), Status.AIRED));
        assertTrue(detail instanceof PhoneProgramDetailFragment);
        RecyclerView episodes = detail.getView().findViewById(R.id.recyclerview_episodes);
        // Both an item count and a laid-out child are required, because the loop below reads
        // buttons from attached rows only.
        runUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0 && episodes.getChildCount() > 0);
        View play = null;
        // Stops at the first row whose button is present, enabled and visible; rows without a play
        // button are skipped.
        for (int i = 0; play == null && i < episodes.getChildCount(); i++) {
            View button = episodes.getChildAt(i).findViewById(R.id.playbutton);
            if (button != null && button.isEnabled() && button.getVisibility() == View.VISIBLE) {
                play = button;
            }
        }
        assertNotNull("a playable episode", play);

        // playback is throttled for 3 s after any earlier start
        Thread.sleep(3100);
        play.performClick();
        Activity activity = detail.getActivity();
        // The player starts asynchronously after the click, so peek waits without consuming the
        // intent that the next line reads.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // The class name is the failure message, so an unexpected target shows which activity was
        // started.
        assertTrue(started.getComponent().getClassName(), PLAYERS.contains(started.getComponent().getClassName()));
    }

    /** Types a query and waits, as the screen does, until typing has paused for 500 ms and the spinner has gone. */
    private static void search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edittext_search)).setText(text);
        // Advancing the main looper's clock by 500 ms lets the typing pause expire, so the query
        // is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The spinner stays visible while a request is in flight, so its disappearance marks the
        // results as final.
        runUntil(() -> activity.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
    }

    /** The titles listed, in alphabetical order. */
    private static List<String> results(SearchActivity activity) {
        RecyclerView results = activity.findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        // Only rows currently laid out are read, which is enough for the few results these queries
        // return.
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.textview_title)).getText().toString());
        }
        // Sorting makes the comparison independent of the order in which results arrive.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void aProgrammesDetailShowsItsSeasonNumber() throws Exception {
        EpgBroadcast secondSeason = null;
        // Keeps the last broadcast in the list with season id "s-quiz-2", not the first.
        for (EpgBroadcast broadcast : guide("family", 0)) {
            if ("s-quiz-2".equals(broadcast.getSeasonId())) {
                secondSeason = broadcast;
            }
        }
        Fragment detail = openDetail(secondSeason);
        TextView season = detail.getView().findViewById(R.id.textview_season_title);
        // The season title is filled after the detail loads, so the wait is needed before
        // comparing it.
        runUntil(() -> season.getText().length() > 0);
        assertEquals("Season 2", season.getText().toString());
    }

    @Test
    public void aPushWithALinkShowsANotificationWhoseTapOpensThatProgrammesDetail() throws Exception {
        // The extras use the gcm.notification.* keys under which a Firebase Cloud Messaging
        // notification message carries its title, body and link.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("gcm.notification.title", "Family Quiz").putExtra("gcm.notification.body", "The final, tonight")
                .putExtra("gcm.notification.link", "be.stievie://app/detail/x/program/p-quiz");
        // create() followed by startCommand delivers the push intent to the messaging service just
        // as the platform would.
        Robolectric.buildService(StievieMessagingService.class, push).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, so the push must not also post a duplicate.
        assertEquals(1, shown.size());
        assertEquals("Family Quiz", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("The final, tonight", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the pending intent starts its activity from the application context, which is
        // why the shadow of the application records it.
        shown.get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // the app's own intent filter takes the link
        assertEquals(DetailActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        // The tapped intent is replayed into a fresh DetailActivity to follow the link as the
        // launcher would.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tapped).setup().get();
        // behind the sunset, as DetailActivity has it
        ShadowActivity.IntentForResult sunset = shadowOf(detail).getNextStartedActivityForResult();
        // 355 is the request code with which DetailActivity starts the sunset screen, and
        // answering RESULT_OK lets the detail continue.
        assertEquals(355, sunset.requestCode);
        shadowOf(detail).receiveResult(sunset.intent, Activity.RESULT_OK, null);
        // The programme title view appears only once the detail has loaded after the sunset
        // answer.
        runUntil(() -> detail.findViewById(R.id.textview_program_title) != null);
        assertEquals("Family Quiz", ((TextView) detail.findViewById(R.id.textview_program_title)).getText().toString());
    }

    @Test
    public void eachSearchShowsItsOwnResultsAndOneWithoutMatchesTheEmptyText() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app)).setup().get();
        runUntil(() -> activity.findViewById(R.id.edittext_search) != null);
        // Captured once, because the same view must switch between gone and shown across the
        // searches below.
        TextView empty = activity.findViewById(R.id.textview_empty);

        search(activity, "quiz");
        assertEquals(Arrays.asList("Family Quiz"), results(activity));

        // the same screen searches again, and again
        search(activity, "the");
        // The three titles containing "the", sorted: "Match" comes before "The E", which comes
        // before "The L".
        assertEquals(Arrays.asList("Match of the Day", "The Evening News", "The Lighthouse Keeper"), results(activity));
        assertEquals(View.GONE, empty.getVisibility());
        // each result draws its divider below it, across the whole row
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        List<Rect> dividers = new ArrayList<>();
        // The canvas records every rectangle the first item decoration draws, copying each one so
        // that a Rect object reused between calls cannot alter earlier entries.
        list.getItemDecorationAt(0).onDraw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                dividers.add(new Rect(rect));
            }
        }, list, new RecyclerView.State());
        // One divider per result row, and each one must reach at least from the row's left edge to
        // its right edge.
        assertEquals(3, dividers.size());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertTrue(dividers.get(i).toShortString(), dividers.get(i).left <= row.getLeft() && dividers.get(i).right >= row.getRight());
        }

        search(activity, "weather");
        assertEquals(0, results(activity).size());
        // isShown also requires the parents to be visible, which is a stronger check than the GONE
        // test above.
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.search_no_results), empty.getText().toString());

        search(activity, "");
        // An empty query must clear the adapter itself, not only leave no rows laid out.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void anEpisodeLinkAskingForItsPlayerOpensIt() throws Exception {
        // A plain activity is enough as the host, because the presenter only starts the player and
        // finishes the host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkPlayerPresenter presenter = new DeepLinkPlayerPresenter(host, ChannelLoader.getInstance(),
                EpgRepository.getInstance(), VodApiManager.getInstance());

        // playback is throttled for 3 s after any earlier start
        Thread.sleep(3100);
        // The link names an episode of the second quiz season, which the presenter resolves
        // through the channel, guide and VOD singletons.
        presenter.handleDeeplink(new Intent(Intent.ACTION_VIEW, Uri.parse("be.stievie://app/detail/x/episode/e-s-quiz-2-1")));
        runUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent player = shadowOf(host).getNextStartedActivity();
        assertNotNull(player);
        assertTrue(player.getComponent().getClassName(), PLAYERS.contains(player.getComponent().getClassName()));
        // The player receives the deep link unchanged as its data.
        assertEquals("be.stievie://app/detail/x/episode/e-s-quiz-2-1", player.getDataString());
        // After handing off to the player, the presenter finishes the host activity.
        assertTrue(host.isFinishing());
    }
}
