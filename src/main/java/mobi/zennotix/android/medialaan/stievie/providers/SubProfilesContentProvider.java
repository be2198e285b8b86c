/*
 * Serves the sub_profiles table through a content provider where the bare authority lists rows,
 * /master returns rows whose master column is 1, and any other single segment selects rows by id.
 * bulkInsert clears the whole table and inserts a new batch inside one transaction, so after a
 * successful batch the table holds only that batch's rows. Insert, update and delete are inherited
 * from TableContentProvider and ignore the URI form.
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

public class SubProfilesContentProvider extends TableContentProvider
{
    @Override
    public String getType(Uri uri)
    {
        // Both the id form and the master form report the item type; only the bare authority is a
        // directory.
        switch (uriMatcher.match(uri))
        {
            case 1:
                return "vnd.android.cursor.dir/be.stievie.providers.SubProfilesContentProvider";

            case 2:
            case 3:
                return "vnd.android.cursor.item/be.stievie.providers.SubProfilesContentProvider";

            default:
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
            // Code 2 is the wildcard id form: contentUri/abc queries id = 'abc' and discards the
            // caller's selection and arguments.
            case 2:
                selection = "id = ?";
                selectionArgs = new String[]{ uri.getLastPathSegment() };
                break;

            case 3:
                // The master form also replaces the caller's selection, comparing against the
                // literal 1 passed as a bind argument.
                selection = "master = ?";
                selectionArgs = new String[]{ "1" };
                break;

            // The bare authority and unmatched paths run the caller's selection unchanged.
            case 1:
                break;

            default:
                break;
        }

        if (TextUtils.isEmpty(orderby))
        {
            // Without a sort order, rows come back in _id order.
            orderby = "_id ASC";
        }

        Cursor cursor = qBuilder.query(database, projection, selection, selectionArgs, null, null, orderby);

        Context context = getContext();

        if (context != null)
        {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    protected final String getTableName()
    {
        return "sub_profiles";
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        switch (uriMatcher.match(uri))
        {
            // Only the bare authority accepts batches; every other form throws below.
            case 1:

                int insertCount = 0;

                InsertStatement statement = new InsertStatement(database, getTableName());
                database.beginTransaction();
                // Every existing row is removed inside the transaction before the loop. A batch
                // that throws is rolled back together with this delete, so the previous profiles
                // remain. An empty array leaves the table empty, returns 0 and sends no
                // notification.
                database.delete(getTableName(), null, null);

                try
                {
                    // insert
                    for (ContentValues contentValues : values)
                    {
                        // Absent keys bind null, since ContentValues getters return null for
                        // missing keys.
                        statement.prepareForInsert();
                        statement.bind("id",
                                    contentValues.getAsString("id"));
                        statement.bind("segment_id",
                                    contentValues.getAsString("segment_id"));
                        // master is read as Integer, matching the 1 that the master query compares
                        // against; the other columns are read as String.
                        statement.bind("master",
                                    contentValues.getAsInteger("master"));
                        statement.bind("first_name",
                                    contentValues.getAsString("first_name"));
                        statement.bind("birthdate",
                                    contentValues.getAsString("birthdate"));
                        statement.bind("gender",
                                    contentValues.getAsString("gender"));
                        statement.bind("channels",
                                    contentValues.getAsString("channels"));
                        statement.bind("status",
                                    contentValues.getAsString("status"));
                        statement.bind("created_date",
                                    contentValues.getAsString("created_date"));

                        // A -1 result is not counted and does not stop the batch.
                        if (statement.execute() != -1L)
                        {
                            insertCount++;
                        }
                    }

                    // Reached only when no row threw; otherwise endTransaction rolls back both the
                    // inserts and the earlier delete.
                    database.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    Logger.errorWithThrowable("SubProfilesContentProvider", e.getMessage(), e);
                    // Zero reports the rolled-back batch, matching the rows that were discarded.
                    insertCount = 0;
                }
                finally
                {
                    // Runs on both paths, closing the transaction before the statement.
                    database.endTransaction();
                    statement.close();
                }

                Context context = getContext();

                // Listeners are told only when at least one row was inserted.
                if (insertCount > 0 && context != null)
                {
                    context.getContentResolver().notifyChange(uri, null);
                }

                return insertCount;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    public static final Uri contentUri = Uri.parse("content://be.stievie.providers.SubProfilesContentProvider");
    /**
     * Reaches code 3 because "master" is registered before the wildcard, and the matcher tries
     * siblings in insertion order.
     */
    public static final Uri masterUri = Uri.parse("content://be.stievie.providers.SubProfilesContentProvider/master");

    static
    {
        // The wildcard is code 2 and master is code 3, as the switch statements above expect, even
        // though master is registered first.
        uriMatcher.addURI("be.stievie.providers.SubProfilesContentProvider", null, 1);
        uriMatcher.addURI("be.stievie.providers.SubProfilesContentProvider", "master", 3);
        uriMatcher.addURI("be.stievie.providers.SubProfilesContentProvider", "*", 2);
    }
}
