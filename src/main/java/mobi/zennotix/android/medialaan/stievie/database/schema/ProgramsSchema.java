/*
 * Defines the programs table with an id index; it implements the ExtendedSchema marker, and any
 * upgrade drops the table and recreates it empty.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class ProgramsSchema implements ExtendedSchema {

    //region Definitions

    public static final String TABLE_NAME = "programs";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // geoblock is an integer column, like the geoblock columns in broadcasts and epg.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "id text, " +
                "title text, " +
                "channel text, " +
                "images text, " +
                "geoblock integer" +
                " );");

        db.execSQL("CREATE INDEX IF NOT EXISTS idx_v2_programs_id ON " + TABLE_NAME + "(id)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // Every upgrade discards all stored programs, whatever the version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
