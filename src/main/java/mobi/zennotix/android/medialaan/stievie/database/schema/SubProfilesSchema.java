/*
 * Defines the sub_profiles table, indexed on id and master; any upgrade drops it and recreates it
 * empty.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class SubProfilesSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "sub_profiles";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "id text, " +
                "segment_id text, " +
                "master integer, " +
                "first_name text, " +
                "birthdate text, " +
                "gender text, " +
                "channels text, " +
                "status text, " +
                "created_date text);");

        // id is indexed but not unique, so two rows can share an id.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_sub_profiles_id ON " + TABLE_NAME + "(id)");
        // master is an integer column with its own index, so lookups by master value do not scan
        // the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_sub_profiles_master ON " + TABLE_NAME + "(master)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // The version is ignored, so all stored sub profiles are lost on every upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
