package mobi.zennotix.android.medialaan.stievie.database;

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
            assertTrue(table, names.contains(table));
        }
        assertEquals(11, db.getVersion());
    }
}
