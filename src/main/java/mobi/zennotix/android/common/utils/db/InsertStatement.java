package mobi.zennotix.android.common.utils.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * A compiled insert into one table, bound column by column for each row:
 * prepareForInsert (or prepareForId), bind, execute; close when done.
 */
@SuppressWarnings("deprecation")
public class InsertStatement {

    private final DatabaseUtils.InsertHelper helper;

    public InsertStatement(SQLiteDatabase database, String tableName) {
        helper = new DatabaseUtils.InsertHelper(database, tableName);
    }

    public void prepareForInsert() {
        helper.prepareForInsert();
    }

    /**
     * Prepares a row that replaces the stored row with the same unique id.
     */
    public void prepareForId(String id) {
        helper.prepareForReplace();
    }

    public void bind(String column, String value) {
        int index = helper.getColumnIndex(column);
        if (value == null) {
            helper.bindNull(index);
        } else {
            helper.bind(index, value);
        }
    }

    public void bind(String column, Integer value) {
        bind(column, value == null ? null : value.longValue());
    }

    public void bind(String column, Long value) {
        int index = helper.getColumnIndex(column);
        if (value == null) {
            helper.bindNull(index);
        } else {
            helper.bind(index, value);
        }
    }

    public void bind(String column, Boolean value) {
        bind(column, value == null ? null : value ? 1L : 0L);
    }

    public void bind(String column, Double value) {
        int index = helper.getColumnIndex(column);
        if (value == null) {
            helper.bindNull(index);
        } else {
            helper.bind(index, value);
        }
    }

    /**
     * The new row's id, or -1 when the row was not written.
     */
    public long execute() {
        return helper.execute();
    }

    public void close() {
        helper.close();
    }
}
