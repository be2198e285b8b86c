package mobi.zennotix.android.common.utils.database;

import android.database.Cursor;

/**
 * Reads a cursor's columns by name. A column that the cursor lacks, or a null value, reads as
 * null, 0 or false. The three-argument forms name the table (or projection) the column belongs
 * to, as "table.column".
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    private static int index(Cursor cursor, String column, String table) {
        return cursor.getColumnIndex(table == null ? column : table + "." + column);
    }

    public static String getString(Cursor cursor, String column) {
        return getString(cursor, column, null);
    }

    public static String getString(Cursor cursor, String column, String table) {
        int index = index(cursor, column, table);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static long getLong(Cursor cursor, String column) {
        return getLong(cursor, column, null);
    }

    public static long getLong(Cursor cursor, String column, String table) {
        int index = index(cursor, column, table);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    public static int getInt(Cursor cursor, String column, String table) {
        int index = index(cursor, column, table);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static double getDouble(Cursor cursor, String column, String table) {
        int index = index(cursor, column, table);
        return index < 0 ? 0d : cursor.getDouble(index);
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        return getBoolean(cursor, column, null);
    }

    public static boolean getBoolean(Cursor cursor, String column, String table) {
        return getInt(cursor, column, table) != 0;
    }
}
