/*
 * Exposes the pvr_recordings table through a content provider with three URI forms: the bare
 * authority lists rows, /count returns a single row count, and any other single segment selects
 * rows by download_id. The static block registers these forms on the matcher shared with the other
 * table providers, and getType, query and bulkInsert dispatch on the resulting codes. Insert,
 * update and delete come unchanged from TableContentProvider, while bulkInsert writes a whole
 * batch inside one transaction.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import mobi.zennotix.android.common.utils.db.InsertStatement;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class PvrRecordingsContentProvider extends TableContentProvider
{
    @Override
    public String getType(Uri uri)
    {
        // Code 1, the bare authority, is the only directory form; the count and id forms both
        // report the item type.
        switch (uriMatcher.match(uri))
        {
            case 1:
                return "vnd.android.cursor.dir/be.stievie.providers.PvrRecordingsContentProvider";

            case 2:
            case 3:
                return "vnd.android.cursor.item/be.stievie.providers.PvrRecordingsContentProvider";

            default:
                // Paths with two or more segments match no registered form and end here.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderby)
    {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(getTableName());

        switch (uriMatcher.match(uri))
        {
            // An id in the path overrides the caller's selection and arguments, so contentUri/abc
            // queries download_id = 'abc' and nothing else.
            case 3:
                selection = "download_id = ?";
                selectionArgs = new String[]{ uri.getLastPathSegment() };
                break;

            case 2:
                // The count form swaps the caller's projection for one column aliased count but
                // keeps the caller's selection, so the count can be filtered.
                projection = new String[]{ "COUNT (*) as count" };
                break;

            case 1:
                break;

            // Unlike getType and bulkInsert, query does not reject unknown paths; it runs the
            // caller's query as given.
            default:
                break;
        }

        if (TextUtils.isEmpty(orderby))
        {
            // A null or empty sort order falls back to program order, newest season first, with
            // episodes ascending inside each season.
            orderby = "program_id ASC, season DESC, episode ASC";
        }

        // No group or having clause is passed, so the count form yields exactly one row.
        Cursor cursor = qBuilder.query(database, projection, selection, selectionArgs, null, null, orderby);

        Context context = getContext();

        if (context != null)
        {
            // The write methods pass their request URI to notifyChange, and this ties the returned
            // cursor's observers to the URI it was queried with.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    protected final String getTableName()
    {
        return "pvr_recordings";
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        switch (uriMatcher.match(uri))
        {
            // Only the bare authority accepts batches; the count and id forms throw below.
            case 1:
                int insertCount = 0;

                // The statement is created before the transaction begins and closed in finally
                // after it ends.
                InsertStatement statement = new InsertStatement(database, getTableName());
                database.beginTransaction();

                try
                {
                    // insert
                    for (ContentValues contentValues : values)
                    {
                        // Each column is read by key from the row's ContentValues; an absent key
                        // makes the getter return null, which is what gets bound.
                        statement.prepareForInsert();
                        statement.bind("download_id", contentValues
                                .getAsString("download_id"));
                        statement.bind("program_id",
                                    contentValues.getAsString("program_id"));
                        statement.bind("season",
                                    contentValues.getAsString("season"));
                        statement.bind("episode",
                                    contentValues.getAsString("episode"));
                        statement.bind("season",
                                    contentValues.getAsString("season"));
                        statement.bind("epg_broadcast",
                                    contentValues.getAsString("epg_broadcast"));
                        statement.bind("vod_item",
                                    contentValues.getAsString("vod_item"));
                        // offset and position are read as Long, and the other columns as String.
                        statement.bind("offset",
                                    contentValues.getAsLong("offset"));
                        statement.bind("position",
                                    contentValues.getAsLong("position"));

                        // Rows whose execution returns -1 are not counted and do not stop the
                        // batch, so the result can be lower than values.length.
                        if (statement.execute() != -1L)
                        {
                            insertCount++;
                        }
                    }

                    // Marking success only after the loop means any exception leaves the
                    // transaction unmarked, and endTransaction then rolls back every row of the
                    // batch.
                    database.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    Logger.errorWithThrowable("PvrRecordingsContentProvider", e.getMessage(), e);
                    // The count is reset because the rollback discards rows already counted; the
                    // exception is logged and not rethrown.
                    insertCount = 0;
                }
                finally
                {
                    // Runs on both the success and the exception path, ending the transaction
                    // before the statement is closed.
                    database.endTransaction();
                    statement.close();
                }

                Context context = getContext();

                // An empty or failed batch sends no notification.
                if (insertCount > 0 && context != null)
                {
                    context.getContentResolver().notifyChange(uri, null);
                }

                return insertCount;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Base URI for list queries and bulk inserts; appending one segment gives the download-id
     * form.
     */
    public static final Uri contentUri = Uri.parse("content://be.stievie.providers.PvrRecordingsContentProvider");
    /**
     * Matches code 2 and returns one row with a count column.
     */
    public static final Uri countUri = Uri.parse("content://be.stievie.providers.PvrRecordingsContentProvider/count");

    static
    {
        // The authority keeps these codes apart from the same numbers used by the other providers
        // on the shared matcher. "count" is added before the wildcard, and the matcher tries
        // sibling entries in the order they were added, so /count reaches code 2 rather than code
        // 3.
        uriMatcher.addURI("be.stievie.providers.PvrRecordingsContentProvider", null, 1);
        uriMatcher.addURI("be.stievie.providers.PvrRecordingsContentProvider", "count", 2);
        uriMatcher.addURI("be.stievie.providers.PvrRecordingsContentProvider", "*", 3);
    }
}
