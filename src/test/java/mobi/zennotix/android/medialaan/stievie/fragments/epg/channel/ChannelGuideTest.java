/*
 * Robolectric tests of the per-channel guide page in its phone and tablet forms. setUp signs in a
 * free user, loads the channel list, keeps the one with id "family", and loads the guide day for
 * all channels through EpgRepository. It then reads back from the content provider only the family
 * rows for that day. host gives those rows to a page before attaching it to a bare activity, then
 * waits until tiles appear. The tests match the tiles against those rows, and check that a tap on
 * a live tile starts the player while a tap on an upcoming programme's tile opens its detail
 * screen.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.channel;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LiveCarouselPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.programs.PhoneProgramDetailFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgTileView;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The per-channel guide page (phone and tablet forms), hosted directly as the guide's pager
 * would hold it (EpgActivity itself puts up the sunset screen today), with the day's broadcasts
 * that EpgFragment hands it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class ChannelGuideTest {

    /**
     * Application context, used both for the repository load and for the content-provider query.
     */
    private Application app;
    /**
     * Remains null if the loaded channel list has no channel with id "family".
     */
    private Channel family;
    /**
     * Family broadcasts for the guide day, in the order the provider returns them; scrollTo treats
     * an index into this list as an adapter position.
     */
    private List<EpgBroadcast> broadcasts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        List<Channel> channels = ChannelLoader.loadChannels(app).toBlocking().last();
        for (Channel channel : channels) {
            if ("family".equals(channel.getId())) {
                family = channel;
            }
        }
        // Today's guide, as EpgFragment loads it: the day for all channels, then one channel's page.
        Calendar today = TimeUtils.brusselsCalendar();
        // Before 05:00 the guide still shows the previous day, so a run at 02:30 loads yesterday's
        // guide.
        if (today.get(Calendar.HOUR_OF_DAY) < 5) {
            today.add(Calendar.DATE, -1);
        }
        // Noon puts the moment well inside the chosen day, so the ISO date formatted below is that
        // day's date.
        today.set(Calendar.HOUR_OF_DAY, 12);
        EpgRepository.getInstance();
        // Blocks until the whole day is stored; the emitted result is dropped, because the rows
        // are read back from the provider next. single() fails if the load emits no item or more
        // than one.
        EpgRepository.getBroadcastsForDay(app, today, channels).toBlocking().single();
        // The path "<iso date>/family" selects one channel's broadcasts on that date; first()
        // takes the first list emitted.
        broadcasts = CursorQuery.query(app, EpgBroadcast.class, Uri.withAppendedPath(EpgContentProvider.dateUri,
                DateFormatter.formatIsoDate(today.getTimeInMillis()) + "/family"), false).toBlocking().first();
        // With an empty day no tile could appear and every test would stall, so fail here instead.
        assertFalse(broadcasts.isEmpty());
    }

    /**
     * The broadcasts are handed over before the commit, so the page already has its data when its
     * view is created; the activity is returned so callers can read the intents it starts.
     */
    private AppCompatActivity host(BaseChannelFragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        page.showBroadcasts(broadcasts, BroadcastSlot.LIVE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        runUntil(() -> tiles(page).size() > 0);
        return activity;
    }

    /**
     * Collects only the rows the RecyclerView currently has attached, not every adapter item; a
     * page without a list yields an empty list.
     */
    private static List<EpgTileView> tiles(BaseChannelFragment page) {
        List<EpgTileView> tiles = new ArrayList<>();
        RecyclerView list = page.recyclerView;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            tiles.add((EpgTileView) list.getChildAt(i).findViewById(R.id.epgtileview));
        }
        return tiles;
    }

    /** Each tile shown is one of the channel's broadcasts of the day, titled as it. */
    private void assertListsTheChannelsBroadcasts(BaseChannelFragment page) {
        List<EpgTileView> tiles = tiles(page);
        assertFalse(tiles.isEmpty());
        for (EpgTileView tile : tiles) {
            EpgBroadcast shown = null;
            String title = ((TextView) tile.findViewById(R.id.textview_title)).getText().toString();
            for (EpgBroadcast broadcast : broadcasts) {
                // Matched by title alone; if two broadcasts share a title the later one is kept,
                // and either one still carries the family channel.
                if (broadcast.getTitle().equals(title)) {
                    shown = broadcast;
                }
            }
            assertNotNull("a tile titled " + title + " of the family channel", shown);
            assertEquals("family", shown.getChannel());
        }
        // The adapter holds every broadcast of the day, even though only the attached tiles were
        // checked above.
        assertEquals(broadcasts.size(), page.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void thePhonePageListsOneChannelsBroadcasts() {
        BaseChannelFragment page = PhoneChannelFragment.newInstance(family, BroadcastSlot.LIVE);
        host(page);
        assertListsTheChannelsBroadcasts(page);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theTabletPageListsOneChannelsBroadcastsUnderItsIcon() {
        BaseChannelFragment page = TabletChannelFragment.newInstance(family, BroadcastSlot.LIVE);
        host(page);
        assertListsTheChannelsBroadcasts(page);
        // Only the sw600dp configuration of this test selects the tablet layout that carries the
        // channel icon.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.imageview_channel_icon).getVisibility());
    }

    /** Scrolls the page to a broadcast of that status (one to come: a programme's, not the film's) and returns it with its tile. */
    private EpgBroadcast scrollTo(BaseChannelFragment page, Status status) {
        for (int i = 0; i < broadcasts.size(); i++) {
            // The first broadcast with the wanted status is taken; one that has not aired must
            // also have a parent series, so a one-off film is skipped.
            if (broadcasts.get(i).getStatus() == status && (status == Status.LIVE || !broadcasts.get(i).getParentSeriesOID().isEmpty())) {
                EpgBroadcast broadcast = broadcasts.get(i);
                // Scrolling binds the tile off screen, and runUntil waits until it is attached.
                page.recyclerView.scrollToPosition(i);
                runUntil(() -> findTile(page, broadcast) != null);
                return broadcast;
            }
        }
        // Reached when no broadcast of the day has that status.
        throw new AssertionError("no " + status + " broadcast");
    }

    private static EpgTileView findTile(BaseChannelFragment page, EpgBroadcast broadcast) {
        RecyclerView list = page.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            // Children that are being removed report position -1 and are skipped; the others are
            // compared by equals against the adapter's item at their position.
            if (position >= 0 && broadcast.equals(((ChannelAdapter) list.getAdapter()).items.get(position))) {
                return child.findViewById(R.id.epgtileview);
            }
        }
        return null;
    }

    /**
     * Like findTile, but fails with the broadcast's id instead of returning null.
     */
    private static EpgTileView tileOf(BaseChannelFragment page, EpgBroadcast broadcast) {
        EpgTileView tile = findTile(page, broadcast);
        if (tile == null) {
            throw new AssertionError("no tile for " + broadcast.getId());
        }
        return tile;
    }

    @Test
    public void tappingABroadcastOpensItsDetailOrPlaysItWhenLive() throws Exception {
        BaseChannelFragment page = PhoneChannelFragment.newInstance(family, BroadcastSlot.LIVE);
        AppCompatActivity activity = host(page);

        // playback is throttled for 3 s after any earlier start (and a detail is made at most once a second)
        Thread.sleep(3100);
        tileOf(page, scrollTo(page, Status.LIVE)).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveCarouselPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        EpgBroadcast coming = scrollTo(page, Status.NOT_YET_AIRED);
        tileOf(page, coming).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped broadcast itself under "video_object".
        assertEquals(coming, detail.getParcelableExtra("video_object"));
        // the intent opens the broadcast's programme detail (no sunset on this path)
        DetailActivity opened = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // The detail fragment is attached asynchronously, so wait for it before checking its type.
        runUntil(() -> opened.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        assertTrue(opened.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PhoneProgramDetailFragment);
    }
}
