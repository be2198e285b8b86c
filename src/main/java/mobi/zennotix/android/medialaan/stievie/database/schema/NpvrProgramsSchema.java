/*
 * Defines the npvr_programs table, unique on program_id; upgrading creates it when the version
 * calls for it and never drops it.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class NpvrProgramsSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "npvr_programs";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A second row with an existing program_id fails to insert unless the insert names a
        // conflict clause.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "program_id text unique, " +
                "user_id text, " +
                "created text, " +
                "title text, " +
                "changed text);");
    }

    /**
     * Only versions below 3 create the table; e.g. 2 creates it, while 3 or more leaves the table
     * and its rows untouched.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // create table if earlier than 3
        if (version < 3) {
            this.onCreate(db);
        }
    }

    //endregion
}
