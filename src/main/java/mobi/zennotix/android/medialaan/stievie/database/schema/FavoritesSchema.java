/*
 * Defines the favorites table, indexed by asset_id and sub_profile_id, and a FavoriteGroup enum
 * with two constants; any upgrade drops and recreates the table empty.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public final class FavoritesSchema implements SchemaDefinition {

    //region Enums

    public enum FavoriteGroup {
        parentSeriesOID,
        programOID
    }

    //endregion

    //region Definitions

    public static final String TABLE_NAME = "favorites";

    //endregion

    //region Implementation of SchemaDefinition

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // No column is declared unique, so the same asset can be stored more than once for the
        // same sub profile.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(_id integer primary key autoincrement, " +
                "asset_id text, " +
                "sub_profile_id text, " +
                "user_id text, " +
                "type text, " +
                "epg_production text);");

        // create indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_favorites_asset_id ON " + TABLE_NAME + "(asset_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_favorites_sub_profile_id ON " + TABLE_NAME + "(sub_profile_id)");
    }

    /**
     * The version is ignored, so every upgrade discards all stored favorites.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int version) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // re-create table
        this.onCreate(db);
    }

    //endregion
}
