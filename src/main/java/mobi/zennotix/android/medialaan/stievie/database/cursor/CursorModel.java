/*
 * Contract for models that populate themselves from a database Cursor.
 */
package mobi.zennotix.android.medialaan.stievie.database.cursor;

import android.database.Cursor;

public interface CursorModel {
    void constructFromCursor(Cursor cursor);
}
