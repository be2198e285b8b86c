/*
 * Defines the offline_ads table, indexed on download_id; upgrades create it only for versions
 * below 5 and otherwise leave it as is.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class OfflineAdsSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "offline_ads";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // cuepoint has numeric affinity but duration is real, so a whole-number duration is still
        // stored as a floating value.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "ad_id text, " +
                "download_id text, " +
                "cuepoint numeric, " +
                "url text, " +
                "duration real, " +
                "type text);");

        db.execSQL("CREATE INDEX IF NOT EXISTS idx_offline_ads_download_id ON " + TABLE_NAME + "(download_id)");
    }

    /**
     * Version 4 creates the table; version 5 or more does nothing, keeping stored ads.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // create table if earlier than 5
        if (version < 5) {
            this.onCreate(db);
        }
    }

    //endregion
}
