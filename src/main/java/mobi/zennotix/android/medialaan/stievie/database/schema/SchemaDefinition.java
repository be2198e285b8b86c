/*
 * Contract for one table: build it on a fresh database, and migrate it given a version number.
 */
package mobi.zennotix.android.medialaan.stievie.database.schema;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaDefinition {

    //region Public methods

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int version);

    //endregion
}
