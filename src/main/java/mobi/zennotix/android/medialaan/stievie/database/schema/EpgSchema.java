/*
 * Defines the epg table, which has the broadcasts columns plus schedule_date, and four indexes
 * built from precomposed statements. onCreate runs the table statement before the index
 * statements. onUpgrade drops the table and recreates it empty for any version.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class EpgSchema implements SchemaDefinition {

    //region Definitions

    public static final String TABLE_NAME = "epg";

    private static final String createTableSql = "create table if not exists "
            + TABLE_NAME
            + "(_id integer primary key autoincrement, "
            + "id text, "
            + "channel text, "
            + "rerun integer, "
            + "rights text, "
            + "geoblock integer, "
            + "start text, "
            + "start_time text, "
            + "stop text, "
            + "stop_time text, "
            + "program text, "
            + "program_id text, "
            + "season text, "
            + "epg_season_id text, "
            + "episode text, "
            + "epg_episode_id text, "
            + "blackout_enabled integer, "
            + "blackout_duration integer, "
            + "schedule_date text, "
            + "vod_id text, "
            + "nicam text);";

    /**
     * Shared prefix whose if not exists clause lets each index statement be rerun on an existing
     * table without error.
     */
    private static final String createIndexPrefix = "CREATE INDEX IF NOT EXISTS ";
    private static final String indexId = createIndexPrefix + "idx_epg_id ON " + TABLE_NAME + "(id)";
    private static final String indexStartTime = createIndexPrefix + "idx_epg_start_time ON " + TABLE_NAME + "(start_time)";
    /**
     * schedule_date leads this index, so it applies only when a query filters on schedule_date; a
     * lookup by channel alone cannot use it.
     */
    private static final String indexScheduleDateChannelBlackout = createIndexPrefix + "idx_epg ON " + TABLE_NAME + "(schedule_date,channel,blackout_enabled,blackout_duration)";
    private static final String indexVodId = createIndexPrefix + "idx_epg_vod_id ON " + TABLE_NAME + "(vod_id)";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The table must exist before the index statements that follow refer to it.
        db.execSQL(EpgSchema.createTableSql);

        // create indexes
        db.execSQL(indexId);
        db.execSQL(indexStartTime);
        db.execSQL(indexScheduleDateChannelBlackout);
        db.execSQL(indexVodId);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        // All stored guide rows are lost on every upgrade, since the version number is ignored.
        db.execSQL("drop table if exists " + EpgSchema.TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
