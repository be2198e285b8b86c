/*
 * Serves the watch_history table, keyed per sub-profile: the bare authority lists rows,
 * sub_profile_id/<id> selects or replaces one profile's rows, and any other single segment selects
 * rows by asset_id. bulkInsert through the profile form deletes that profile's rows and inserts
 * the batch in one transaction, while insert adds a single row only when no row with its asset_id
 * exists. bulkInsert and update also notify the broadcasts provider's content URI; inherited
 * deletes and single inserts notify only the request URI.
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

public class WatchHistoryContentProvider extends TableContentProvider
{
    @Override
    public String getType(Uri uri)
    {
        // Only the asset form, code 2, is an item type; the list and profile forms are
        // directories.
        switch (uriMatcher.match(uri))
        {
            case 2:
                return "vnd.android.cursor.item/be.stievie.providers.WatchHistoryContentProvider";

            case 1:
            case 3:
                return "vnd.android.cursor.dir/be.stievie.providers.WatchHistoryContentProvider";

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
            // For sub_profile_id/7, the segment 7 becomes the only argument, and the caller's
            // selection is dropped.
            case 3:
                selection = "sub_profile_id = ?";
                selectionArgs = new String[]{ uri.getLastPathSegment() };
                break;

            case 2:
                // Any single segment other than sub_profile_id is matched here as an asset id.
                selection = "asset_id = ?";
                selectionArgs = new String[]{ uri.getLastPathSegment() };
                break;

            // The bare authority and unmatched paths keep the caller's selection.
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
        return "watch_history";
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        switch (uriMatcher.match(uri))
        {
            // Batches are accepted only on the profile form; the bare authority throws.
            case 3:

                // The path id decides which rows are deleted, but each inserted row takes
                // sub_profile_id from its own values, so the two need not match.
                String subProfileId = uri.getLastPathSegment();


                int insertCount = 0;

                InsertStatement statement = new InsertStatement(database, getTableName());
                // The delete below runs inside this transaction, so if any insert throws, the
                // rollback restores the profile's previous rows.
                database.beginTransaction();

                // Delete previous items for this id
                database.delete(getTableName(), "sub_profile_id = ?",
                                new String[]{ subProfileId });

                try
                {
                    // insert
                    for (ContentValues contentValues : values)
                    {
                        // Absent keys bind null, since ContentValues getters return null for
                        // missing keys.
                        statement.prepareForInsert();
                        statement.bind("id", contentValues
                                .getAsString("id"));
                        statement.bind("program",
                                    contentValues.getAsString("program"));
                        statement.bind("season",
                                    contentValues.getAsString("season"));
                        statement.bind("episode",
                                    contentValues.getAsString("episode"));
                        statement.bind("channel",
                                    contentValues.getAsString("channel"));
                        // duration and duration_millis are read as Long and marker as Integer; all
                        // other columns, geoblocked included, are read as String.
                        statement.bind("duration",
                                    contentValues.getAsLong("duration"));
                        statement.bind("platform",
                                    contentValues.getAsString("platform"));
                        statement.bind("duration_millis",
                                    contentValues.getAsLong("duration_millis"));
                        statement.bind("origin",
                                    contentValues.getAsString("origin"));
                        statement.bind("created",
                                    contentValues.getAsString("created"));
                        statement.bind("changed",
                                    contentValues.getAsString("changed"));
                        statement.bind("broadcast_date",
                                    contentValues.getAsString("broadcast_date"));
                        statement.bind("publication",
                                    contentValues.getAsString("publication"));
                        statement.bind("reconcile_keys",
                                    contentValues.getAsString("reconcile_keys"));
                        statement.bind("cuepoints",
                                    contentValues.getAsString("cuepoints"));
                        statement.bind("freewheel",
                                    contentValues.getAsString("freewheel"));
                        statement.bind("geoblocked",
                                    contentValues.getAsString("geoblocked"));
                        statement.bind("asset_id",
                                    contentValues.getAsString("asset_id"));
                        statement.bind("sub_profile_id",
                                    contentValues.getAsString("sub_profile_id"));
                        statement.bind("type",
                                    contentValues.getAsString("type"));
                        statement.bind("user_id",
                                    contentValues.getAsString("user_id"));
                        statement.bind("status",
                                    contentValues.getAsString("status"));
                        statement.bind("created_date",
                                    contentValues.getAsString("created_date"));
                        statement.bind("modification_date",
                                    contentValues.getAsString("modification_date"));
                        statement.bind("marker",
                                    contentValues.getAsInteger("marker"));

                        // A -1 result is not counted and does not stop the batch.
                        if (statement.execute() != -1L)
                        {
                            insertCount++;
                        }
                    }

                    // Commits only if no row threw; otherwise both the delete and the inserts are
                    // rolled back.
                    database.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    Logger.errorWithThrowable("WatchHistoryContentProvider", e.getMessage(), e);
                    // Reset because the rolled-back rows no longer exist.
                    insertCount = 0;
                }
                finally
                {
                    // Runs on both paths, ending the transaction before the statement is closed.
                    database.endTransaction();
                    statement.close();
                }

                Context context = getContext();

                if (insertCount > 0 && context != null)
                {
                    context.getContentResolver().notifyChange(uri, null);
                    // A successful batch also notifies BroadcastsContentProvider.contentUri, so
                    // cursors registered there learn of the change.
                    context.getContentResolver().notifyChange(BroadcastsContentProvider.contentUri, null);
                }

                return insertCount;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        switch (uriMatcher.match(uri))
        {
            // Single inserts are accepted only on the profile form, though the path's profile id
            // is used neither in the check nor in the row.
            case 3:
                // Check if item for this asset id already exists

                Cursor c = database
                        .query("watch_history",
                               new String[]{ "asset_id" },
                               "asset_id = ?",
                               new String[]{ values.getAsString("asset_id") }, "", "",
                               "");

                // The lookup matches asset_id across every sub-profile, so a row for the same
                // asset under another profile also blocks the insert; the empty group, having and
                // order strings act as absent clauses.
                boolean isAlreadyInDB = c.moveToFirst();
                // The cursor is closed before either return.
                c.close();

                // Return if item already in DB
                if (isAlreadyInDB)
                {
                    // The request URI comes back unchanged, with no appended id and no
                    // notification.
                    return uri;
                }

                // New rows go through the base replace, which appends the rowid, so
                // sub_profile_id/7 with rowid 15 becomes sub_profile_id/7/15.
                return super.insert(uri, values);

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // The base update applies the caller's selection to the whole table regardless of path and
        // already notifies the request URI.
        int updateCount = super.update(uri, values, selection, selectionArgs);

        if (updateCount > 0 && getContext() != null)
        {
            // Any change also notifies the broadcasts URI, as bulkInsert does.
            getContext().getContentResolver().notifyChange(BroadcastsContentProvider.contentUri, null);
        }

        return updateCount;
    }

    public static final Uri contentUri = Uri.parse("content://be.stievie.providers.WatchHistoryContentProvider");
    /**
     * Code 3 needs a segment after this path, so appending 7 gives .../sub_profile_id/7; the bare
     * path matches no code.
     */
    public static final Uri subProfileIdUri = Uri
            .parse("content://be.stievie.providers.WatchHistoryContentProvider/sub_profile_id");

    static
    {
        uriMatcher.addURI("be.stievie.providers.WatchHistoryContentProvider", null, 1);
        // Registered before the wildcard so that a first segment of sub_profile_id follows this
        // branch and is not treated as an asset id.
        uriMatcher.addURI("be.stievie.providers.WatchHistoryContentProvider", "sub_profile_id/*", 3);
        uriMatcher.addURI("be.stievie.providers.WatchHistoryContentProvider", "*", 2);
    }
}
