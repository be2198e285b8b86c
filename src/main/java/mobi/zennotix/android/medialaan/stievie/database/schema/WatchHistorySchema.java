/*
 * Defines the watch_history table, indexed on asset_id and sub_profile_id; any upgrade discards
 * all history by dropping and recreating the table.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class WatchHistorySchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "watch_history";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // duration and duration_millis, created and created_date, and changed and
        // modification_date are separate columns, and no constraint keeps either member of a pair
        // in step with the other.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "id text, " +
                "program text, " +
                "season text, " +
                "episode text, " +
                "channel text, " +
                "duration numeric, " +
                "platform text, " +
                "duration_millis numeric, " +
                "origin text, " +
                "created text, " +
                "changed text, " +
                "broadcast_date text, " +
                "publication text, " +
                "reconcile_keys text, " +
                "cuepoints text, " +
                "freewheel text, " +
                "geoblocked integer, " +
                "asset_id text, " +
                "sub_profile_id text, " +
                "type text, " +
                "user_id text, " +
                "status text, " +
                "created_date text, " +
                "modification_date text, " +
                "marker integer " +
                ");");

        // Neither indexed column is unique, so repeated rows for the same asset and sub profile
        // are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_watch_history_asset_id ON " + TABLE_NAME + "(asset_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_watch_history_sub_profile_id ON " + TABLE_NAME + "(sub_profile_id)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // The version number is not consulted; every upgrade empties the history.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
