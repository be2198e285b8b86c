/*
 * Cursor-backed model holding one integer, read from the column named count and passed to
 * CursorUtils with the pvr recordings table name, so each cursor row yields one count value.
 */
package mobi.zennotix.android.medialaan.stievie.database.counts;

import android.database.Cursor;

import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.database.schema.PvrRecordingsSchema;

public class PvrRecordingCount implements CursorModel {

    //region Public fields

    public int count;

    //endregion

    //region Implementation of CursorModel

    @Override
    public void constructFromCursor(Cursor cursor) {
        this.count = CursorUtils.getInt(cursor, "count", PvrRecordingsSchema.TABLE_NAME);
    }

    //endregion
}
