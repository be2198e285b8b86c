package mobi.zennotix.android.medialaan.stievie.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StievieOpenHelperTest {

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // Only rows of type 'table' are read, so indexes and views are left out; SQLite's own
        // tables are included but never checked.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void createsEveryTableOfTheSchema() {
        SQLiteDatabase db = new StievieOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> names = tables(db);
        for (String table : new String[]{"vod", "programs", "channels", "sub_profiles", "watch_history",
                "favorites", "productions", "epg", "broadcasts", "npvr_programs", "npvr_recordings",
                "pvr_recordings", "offline_ads"}) {
            // Checks presence only, so extra tables do not fail the test; the table name is the
            // failure message.
            assertTrue(table, names.contains(table));
        }
        assertEquals(11, db.getVersion());
    }

    @Test
    public void upgradeFromVersion7AddsOffsetAndNicamToRecordings() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name has to match the one StievieOpenHelper opens, so the helper finds this
        // database instead of creating a new one.
        SQLiteDatabase old = context.openOrCreateDatabase("stievie", Context.MODE_PRIVATE, null);
        old.execSQL("create table pvr_recordings(_id integer primary key autoincrement, download_id text unique, "
                + "program_id text, season text, episode text, epg_broadcast text, vod_item text, position numeric);");
        // Version 7 makes the helper run its upgrade path instead of its create path.
        old.setVersion(7);
        // Closed so the helper opens the file itself.
        old.close();

        SQLiteDatabase db = new StievieOpenHelper(context).getWritableDatabase();
        Set<String> columns = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(pvr_recordings)", null)) {
            while (c.moveToNext()) {
                // table_info returns one row per column, with the column's name in its "name"
                // field.
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        }
        assertTrue(columns.contains("offset"));
        assertTrue(columns.contains("nicam"));
    }
}
