/*
 * Defines the broadcasts table: its columns, the four indexes built on creation, and an upgrade
 * that drops and rebuilds the table whatever the prior version.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class BroadcastsSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "broadcasts";

    /**
     * Start and stop are kept both as raw text and as start_time and stop_time text columns; of
     * these, only start_time is indexed.
     */
    protected static final String createTableSql = "create table if not exists " +
            TABLE_NAME +
            "(_id integer primary key autoincrement, " +
            "id text, " +
            "channel text, " +
            "rerun integer, " +
            "rights text, " +
            "geoblock integer, " +
            "start text, " +
            "start_time text, " +
            "stop text, " +
            "stop_time text, " +
            "program text, " +
            "program_id text, " +
            "season text, " +
            "epg_season_id text, " +
            "episode text, " +
            "epg_episode_id text, " +
            "blackout_enabled integer, " +
            "blackout_duration integer, " +
            "vod_id text, " +
            "nicam text);";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);

        // create indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_broadcasts_id ON " + TABLE_NAME + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_broadcasts_start_time ON " + TABLE_NAME + "(start_time)");
        // Composite index led by channel, so it serves lookups on channel alone or on channel with
        // the blackout columns, but not on the blackout columns by themselves.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_broadcasts ON " + TABLE_NAME + "(channel,blackout_enabled,blackout_duration)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_broadcasts_vod_id ON " + TABLE_NAME + "(vod_id)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // Every upgrade drops all stored broadcasts whatever the version number; the table comes
        // back empty.
        db.execSQL("drop table if exists " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
