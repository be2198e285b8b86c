package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * Marked with ExtendedSchema. Unlike most tables, upgrades alter it in place so recordings
 * survive.
 */
public final class PvrRecordingsSchema implements ExtendedSchema {

    //region Definitions

    public static final String TABLE_NAME = "pvr_recordings";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // create table
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "download_id text unique, " +
                "program_id text, " +
                "season text, " +
                "episode text, " +
                "epg_broadcast text, " +
                "vod_item text, " +
                "offset numeric, " +
                "position numeric, " +
                "nicam text);");

        // create indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_pvr_recordings_download_id ON " + TABLE_NAME + "(download_id)");
    }

    /**
     * Each upgrade runs at most one branch, chosen by the old version: below 5, below 10 or below
     * 11.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // create table if prior to 5
        if (version < 5) {
            // onCreate already includes offset and nicam. Returning skips the alter statements,
            // which would fail on columns that already exist.
            this.onCreate(db);
            return;
        }

        // update table if prior to 10
        if (version < 10) {
            // The added columns have no declared type, unlike offset and nicam from onCreate.
            String updateTableSql = "alter table " + TABLE_NAME + " add offset;";
            db.execSQL(updateTableSql);
            db.execSQL("alter table " + TABLE_NAME + " add nicam;");
            return;
        }

        // update table if prior to 11
        if (version < 11) {
            // Adds nicam without a declared type, where onCreate declares it as text.
            String updateTableSql = "alter table " + TABLE_NAME + " add nicam;";
            db.execSQL(updateTableSql);
        }
    }

    //endregion
}
