/*
 * Defines the vod table, unique on vod_id and with no other indexes. onUpgrade drops the table and
 * rebuilds it from its own copy of the create statement instead of calling onCreate. The two
 * statements must therefore stay identical for fresh and upgraded databases to have the same
 * columns.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class VodSchema implements ExtendedSchema {

    //region Definitions

    public static final String TABLE_NAME = "vod";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The unique constraint on vod_id makes SQLite build an automatic index on that column, so
        // lookups by vod_id do not need an explicit index.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "vod_id text unique, " +
                "program text, " +
                "program_id text, " +
                "season text, " +
                "season_id text, " +
                "season_number text, " +
                "episode text, " +
                "episode_id text, " +
                "channel text, " +
                "duration numeric, " +
                "origin text, " +
                "broadcastdate text, " +
                "publication text, " +
                "reconcilekeys text, " +
                "cuepoints text, " +
                "freewheel text, " +
                "geoblock integer, " +
                "platform text" +
                " );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // Any version drops all stored vod rows before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // re-create table
        String createTableSql = "create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "vod_id text unique, " +
                "program text, " +
                "program_id text, " +
                "season text, " +
                "season_id text, " +
                "season_number text, " +
                "episode text, " +
                "episode_id text, " +
                "channel text, " +
                "duration numeric, " +
                "origin text, " +
                "broadcastdate text, " +
                "publication text, " +
                "reconcilekeys text, " +
                "cuepoints text, " +
                "freewheel text, " +
                "geoblock integer, " +
                "platform text" +
                " );";
        // As in onCreate, no index statements follow, so the only index is the automatic one on
        // vod_id.
        db.execSQL(createTableSql);
    }

    //endregion
}
