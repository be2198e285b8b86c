/*
 * Defines the npvr_recordings table, unique on id and indexed on episode_id and program_id;
 * upgrades only create it and keep existing rows.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class NpvrRecordingsSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "npvr_recordings";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // duration has numeric affinity while the date columns are text, so SQLite stores duration
        // as a number whenever the value converts.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "id text unique, " +
                "episode_id text, " +
                "user_id text, " +
                "created text, " +
                "recorded text, " +
                "changed text, " +
                "program_id text, " +
                "status text, " +
                "duration numeric, " +
                "video_item text);");

        // create indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_npvr_recordings_episode_id ON " + TABLE_NAME + "(episode_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_npvr_recordings_program_id ON " + TABLE_NAME + "(program_id)");
    }

    /**
     * For version 2 the table and indexes are created; for 3 or above nothing runs, so a column
     * added to onCreate would not reach existing databases.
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
