/*
 * Defines the channels table with its id and name indexes; any upgrade drops the table and
 * recreates it empty, ignoring the version passed in.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class ChannelsSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "channels";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The if not exists clauses let onCreate run without error on a database that already has
        // this table and its indexes.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "id text, " +
                "name text, " +
                "slogan text, " +
                "weight integer, " +
                "premium integer, " +
                "preview integer, " +
                "npvr integer, " +
                "offline integer, " +
                "icon text);");

        // create indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_channels_id ON " + TABLE_NAME + "(id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_channels_name ON " + TABLE_NAME + "(name)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // The version is not consulted, so every upgrade discards all stored channels.
        db.execSQL("drop table if exists " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
