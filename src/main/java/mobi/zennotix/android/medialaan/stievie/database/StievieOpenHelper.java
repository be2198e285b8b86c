/*
 * Creates and upgrades the local SQLite database named "stievie" by handing the work to an ordered
 * array of SchemaDefinition steps. On a fresh install SQLiteOpenHelper calls onCreate, and every
 * step adds its part in array order. When the stored version is lower than VERSION_DATABASE,
 * onUpgrade runs the same steps in the same order and gives each the old version, so each step
 * decides from that what to change.
 */
package mobi.zennotix.android.medialaan.stievie.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.zennotix.android.medialaan.stievie.database.schema.BroadcastsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.ChannelsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.EpgSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.NpvrProgramsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.NpvrRecordingsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.OfflineAdsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.ProductionsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.ProgramsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.PvrRecordingsSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.SchemaDefinition;
import mobi.zennotix.android.medialaan.stievie.database.schema.SubProfilesSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.VodSchema;
import mobi.zennotix.android.medialaan.stievie.database.schema.WatchHistorySchema;

/**
 * Database open helper.
 * To add updates (and constraints), simply implement the {@link SchemaDefinition} and add it to the
 * steps array in this file.
 */
public final class StievieOpenHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the database file, and a stored number lower than
     * this one triggers onUpgrade. A schema step change only reaches existing installs once this
     * value is raised.
     */
    private static final int VERSION_DATABASE = 11;

    private static final String DATABASE_NAME = "stievie";

    /**
     * Both onCreate and onUpgrade walk this array front to back, so its order decides which tables
     * already exist when a later step runs.
     */
    private final SchemaDefinition[] steps = {
            new VodSchema(),
            new ProgramsSchema(),
            new ChannelsSchema(),
            new SubProfilesSchema(),
            new WatchHistorySchema(),
            new FavoritesSchema(),
            new VodSchema(),
            new ProductionsSchema(),
            new EpgSchema(),
            new BroadcastsSchema(),
            new NpvrProgramsSchema(),
            new NpvrRecordingsSchema(),
            new PvrRecordingsSchema(),
            new OfflineAdsSchema()
    };

    public StievieOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION_DATABASE);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        for (SchemaDefinition step : steps) {
            step.onCreate(db);
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Steps receive only oldVersion, not newVersion, so each must decide from the old version
        // alone which changes still apply.
        for (SchemaDefinition step : steps) {
            step.onUpgrade(db, oldVersion);
        }

        // Upgrades from version 6 or earlier also remove live_future_episodes, after all steps
        // have run. IF EXISTS turns this into a no-op when the table is absent.
        if (oldVersion <= 6) {
            db.execSQL("DROP TABLE IF EXISTS live_future_episodes;");
        }
    }
}
