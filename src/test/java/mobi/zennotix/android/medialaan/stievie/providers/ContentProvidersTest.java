/*
 * Exercises each content provider through the application's ContentResolver using small rows of
 * string values. values builds ContentValues from alternating key and value strings, and read
 * returns one column of the first row a query returns. roundTrip chains insert, read, update,
 * read, delete and read on one row, and expects exactly one row changed by the update and the
 * delete. The tests differ in how each provider reads a row back: by an appended id, by another
 * column's URI, or by an explicit selection. The last test subscribes to CursorQuery and idles the
 * main looper to show that each change is emitted again until unsubscribe.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import rx.Observable;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Insert, query, update and delete through the ContentResolver on every provider authority the
 * manifest declares, and the observing query of CursorQuery.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        UserRepository.init(RuntimeEnvironment.getApplication());
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        // Arguments are taken two at a time, so values("id", "ch1", "name", "One") puts id=ch1 and
        // name=One; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private String read(Uri uri, String selection, String[] args, String column) {
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            // A null cursor means the provider produced no result for this URI; the URI is the
            // failure message so the failing provider can be seen.
            assertNotNull(uri.toString(), cursor);
            // An empty result gives null, which is what roundTrip expects once the row is deleted.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow fails if the provider's projection lacks the column instead of
            // reading a wrong index.
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    /**
     * One row through the four operations: inserted under insertUri, read under queryUri, its
     * column changed by an update on the provider's content URI, then deleted there.
     */
    private void roundTrip(Uri contentUri, Uri insertUri, ContentValues row, Uri queryUri, String querySelection,
                           String[] queryArgs, String keyColumn, String column, String newValue) {
        Uri inserted = resolver.insert(insertUri, row);
        assertNotNull(inserted);
        // The row is read back through queryUri, which may differ from insertUri; broadcasts, for
        // example, are found by episode id e1 rather than by their own id b1.
        assertEquals(row.getAsString(column), read(queryUri, querySelection, queryArgs, column));

        String[] key = {row.getAsString(keyColumn)};
        // The update goes to the content URI with keyColumn = ?; a count other than 1 fails, so a
        // selection that matches no rows or several rows is caught.
        assertEquals(1, resolver.update(contentUri, values(column, newValue), keyColumn + " = ?", key));
        assertEquals(newValue, read(queryUri, querySelection, queryArgs, column));

        assertEquals(1, resolver.delete(contentUri, keyColumn + " = ?", key));
        // After the delete, moveToFirst finds no row, so read returns null.
        assertEquals(null, read(queryUri, querySelection, queryArgs, column));
    }

    @Test
    public void channelsAndSubProfiles() {
        // Channels and sub-profiles are read back by appending their id to the content URI.
        roundTrip(ChannelsContentProvider.contentUri, ChannelsContentProvider.contentUri,
                values("id", "ch1", "name", "One"),
                Uri.withAppendedPath(ChannelsContentProvider.contentUri, "ch1"), null, null, "id", "name", "Een");
        roundTrip(SubProfilesContentProvider.contentUri, SubProfilesContentProvider.contentUri,
                values("id", "sp1", "first_name", "Ann", "master", "1"),
                Uri.withAppendedPath(SubProfilesContentProvider.contentUri, "sp1"), null, null, "id", "first_name", "Bob");
    }

    @Test
    public void broadcastsEpgAndProductions() {
        // The update changes channel from ch1 to ch2 but not epg_episode_id, so the episode URI
        // still finds the row for the second read.
        roundTrip(BroadcastsContentProvider.contentUri, BroadcastsContentProvider.contentUri,
                values("id", "b1", "channel", "ch1", "epg_episode_id", "e1", "start_time", "2026-12-16 10:00:00"),
                Uri.withAppendedPath(BroadcastsContentProvider.episodeUri, "e1"), null, null, "id", "channel", "ch2");
        roundTrip(EpgContentProvider.contentUri, EpgContentProvider.contentUri,
                values("id", "ev1", "channel", "ch1", "schedule_date", "2026-12-16"),
                Uri.withAppendedPath(EpgContentProvider.itemUri, "ev1"), null, null, "id", "channel", "ch2");
        // Read through the channel URI with ch1; only the title changes, so the row still matches
        // that channel after the update.
        roundTrip(ProductionsContentProvider.contentUri, ProductionsContentProvider.contentUri,
                values("id", "p1", "title", "News", "channel", "ch1"),
                Uri.withAppendedPath(ProductionsContentProvider.channelUri, "ch1"), null, null, "id", "title", "Weather");
    }

    @Test
    public void aProductionIsReadByItsId() {
        resolver.insert(ProductionsContentProvider.contentUri, values("id", "p1", "title", "News", "channel", "ch1"));
        resolver.insert(ProductionsContentProvider.contentUri, values("id", "p2", "title", "Weather", "channel", "ch1"));
        // Both rows share channel ch1, so a count of 1 shows the appended segment selects by
        // production id.
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(ProductionsContentProvider.contentUri, "p2"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Weather", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
    }

    @Test
    public void favoritesVodAndWatchHistory() {
        // Favourites are read by sub-profile sp1 and keyed by asset_id; the update changes the
        // type column, which the lookup does not use.
        roundTrip(FavoritesContentProvider.contentUri, FavoritesContentProvider.contentUri,
                values("asset_id", "a1", "sub_profile_id", "sp1", "type", "programOID"),
                Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri, "sp1"), null, null, "asset_id", "type", "parentSeriesOID");
        roundTrip(VodContentProvider.contentUri, VodContentProvider.contentUri,
                values("vod_id", "v1", "channel", "ch1"),
                Uri.withAppendedPath(VodContentProvider.contentUri, "v1"), null, null, "vod_id", "channel", "ch2");
        // Watch history is the one case where the row is inserted under the sub-profile URI and
        // read back by asset id a1, not by the URI it was inserted under.
        roundTrip(WatchHistoryContentProvider.contentUri, Uri.withAppendedPath(WatchHistoryContentProvider.subProfileIdUri, "sp1"),
                values("asset_id", "a1", "sub_profile_id", "sp1", "status", "started"),
                Uri.withAppendedPath(WatchHistoryContentProvider.contentUri, "a1"), null, null, "asset_id", "status", "finished");
    }

    @Test
    public void recordingsAndOfflineAds() {
        roundTrip(PvrRecordingsContentProvider.contentUri, PvrRecordingsContentProvider.contentUri,
                values("download_id", "d1", "program_id", "p1"),
                Uri.withAppendedPath(PvrRecordingsContentProvider.contentUri, "d1"), null, null, "download_id", "program_id", "p2");
        // NPVR programs and recordings are read through the base URI with an explicit selection
        // instead of an appended id.
        roundTrip(NpvrProgramsContentProvider.contentUri, NpvrProgramsContentProvider.contentUri,
                values("program_id", "p1", "title", "News"),
                NpvrProgramsContentProvider.contentUri, "program_id = ?", new String[]{"p1"}, "program_id", "title", "Weather");
        roundTrip(NpvrRecordingsContentProvider.contentUri, NpvrRecordingsContentProvider.contentUri,
                values("id", "r1", "status", "scheduled"),
                NpvrRecordingsContentProvider.contentUri, "id = ?", new String[]{"r1"}, "id", "status", "recorded");
        // Offline ads are looked up by download id d1 but updated and deleted by ad_id, so the two
        // keys must belong to the same row.
        roundTrip(OfflineAdsContentProvider.contentUri, OfflineAdsContentProvider.contentUri,
                values("ad_id", "ad1", "download_id", "d1", "url", "http://ads/1.mp4"),
                Uri.withAppendedPath(OfflineAdsContentProvider.contentUri, "d1"), null, null, "ad_id", "url", "http://ads/2.mp4");
    }

    @Test
    public void observingQueryEmitsAgainAfterAChange() {
        List<List<Channel>> emitted = new ArrayList<>();
        // The first list arrives during subscribe, because the size is checked below without
        // idling the looper.
        Subscription subscription = CursorQuery.query(RuntimeEnvironment.getApplication(), Channel.class,
                ChannelsContentProvider.contentUri, true).subscribe(emitted::add);
        assertEquals(1, emitted.size());
        assertTrue(emitted.get(0).isEmpty());

        resolver.insert(ChannelsContentProvider.contentUri, values("id", "ch9", "name", "Nine"));
        // Idling the main looper lets the pending change notification run the query again before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, emitted.size());
        // The second emission is the re-queried table, whose only row is the inserted ch9.
        assertEquals("ch9", emitted.get(1).get(0).getId());

        subscription.unsubscribe();
        resolver.insert(ChannelsContentProvider.contentUri, values("id", "ch10", "name", "Ten"));
        shadowOf(Looper.getMainLooper()).idle();
        // After unsubscribe, a further insert and idle add nothing, so the count stays at 2.
        assertEquals(2, emitted.size());
    }
}
