/*
 * Defines the productions table with an id index; it implements the ExtendedSchema marker rather
 * than SchemaDefinition directly, and any upgrade drops the table and recreates it empty.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class ProductionsSchema implements ExtendedSchema {

    //region Definitions

    public static final String TABLE_NAME = "productions";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // No column is declared unique, and id is indexed without a uniqueness constraint, so
        // duplicate ids can be stored.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "id text, " +
                "title text, " +
                "description text, " +
                "channel text, " +
                "images text, " +
                "type text" +
                " );");

        db.execSQL("CREATE INDEX IF NOT EXISTS idx_v3_prductions_id ON " + TABLE_NAME + "(id)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // The version number is not consulted, so stored productions are always discarded.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
