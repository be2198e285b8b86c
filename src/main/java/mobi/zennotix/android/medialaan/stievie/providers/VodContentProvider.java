/*
 * Provides the vod table joined with the current sub-profile's watch history, so each vod row
 * carries that profile's marker and duration_millis. query builds raw SQL whose bind arguments
 * must follow the order of the placeholders: the sub-profile id first, then the item id, then the
 * caller's arguments. The bare authority lists items and any single segment selects one vod_id.
 * bulkInsert writes batches through the bare authority in one transaction, and insert, update and
 * delete come from TableContentProvider.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zennotix.android.common.utils.db.InsertStatement;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class VodContentProvider extends TableContentProvider
{
    @Override
    public String getType(Uri uri)
    {
        // Code 1 is the list form and code 2 the single-vod form.
        switch (uriMatcher.match(uri))
        {
            case 1:
                return "vnd.android.cursor.dir/be.stievie.providers.VodContentProvider";

            case 2:
                return "vnd.android.cursor.item/be.stievie.providers.VodContentProvider";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderby)
    {
        StringBuilder buffer = new StringBuilder();
        // The sub-profile is read from the user repository on each query, so the joined history
        // reflects whichever profile is current when query runs.
        String subProfileId = UserRepository.getInstance().getSubProfileId();
        List<String> queryArgs = new ArrayList<>();
        // The caller's projection is ignored; every vod column is returned plus the two
        // watch_history columns.
        buffer.append("SELECT vod.*, watch_history.marker, watch_history.duration_millis");
        buffer.append(" FROM vod");
        buffer.append(" ");
        buffer.append("LEFT JOIN").append(" watch_history ON vod.vod_id = watch_history.asset_id");
        // Putting the profile condition in the join rather than in WHERE keeps vod rows that have
        // no history for this profile, with null marker and duration_millis.
        buffer.append(" AND watch_history.sub_profile_id = ? ");
        // This argument goes first because its placeholder is the first in the SQL; a null id
        // becomes the string "null".
        queryArgs.add(String.valueOf(subProfileId));

        // WHERE is added only when there is a condition, either a caller selection or an id in the
        // path.
        if (!TextUtils.isEmpty(selection) || uriMatcher.match(uri) == 2)
        {
            boolean hasOtherStatementAdded = false;
            buffer.append(" WHERE ");
            // Handle item case
            if (uriMatcher.match(uri) == 2)
            {
                hasOtherStatementAdded = true;
                // For contentUri/abc this adds vod.vod_id = ? with argument abc, placed second.
                buffer.append("vod.vod_id = ?");
                queryArgs.add(uri.getLastPathSegment());
            }

            // Add selection statement if any exists
            if (!TextUtils.isEmpty(selection))
            {
                if (hasOtherStatementAdded)
                {
                    buffer.append(" AND ");
                }
                // The selection is appended without parentheses, so an OR inside it combines with
                // the id condition by SQL precedence. For example, path abc with selection channel
                // = ? and args {x} gives WHERE vod.vod_id = ? AND channel = ? bound to [profile
                // id, abc, x].
                buffer.append(selection);
            }
        }

        // Order by broadcast date whenever any ordering is requested
        if (!TextUtils.isEmpty(orderby))
        {
            // The caller's sort text itself is discarded; without one, no ORDER BY is added.
            buffer.append(" ORDER BY broadcastdate ASC");
        }

        if (selectionArgs != null)
        {
            // Caller arguments come last, lining up with the placeholders inside the selection.
            queryArgs.addAll(Arrays.asList(selectionArgs));
        }

        String query = buffer.toString();
        // rawQuery is needed because the join cannot go through the base class's single-table
        // query.
        Cursor cursor = database.rawQuery(query, queryArgs.toArray(new String[0]));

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
        return "vod";
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        // Only the bare authority accepts batches. Unlike the sub-profile and watch-history
        // providers, nothing is deleted first.
        switch (uriMatcher.match(uri))
        {
            case 1:
                int insertCount = 0;

                InsertStatement statement = new InsertStatement(database, getTableName());
                database.beginTransaction();

                try
                {
                    // insert
                    for (ContentValues contentValues : values)
                    {
                        // Each row is prepared with its vod_id rather than with prepareForInsert,
                        // which the other providers use.
                        statement.prepareForId(contentValues.getAsString("vod_id"));

                        statement.bind("vod_id",
                                    contentValues.getAsString("vod_id"));
                        statement.bind("program",
                                    contentValues.getAsString("program"));
                        statement.bind("program_id",
                                    contentValues.getAsString("program_id"));
                        statement.bind("season",
                                    contentValues.getAsString("season"));
                        statement.bind("season_id",
                                    contentValues.getAsString("season_id"));
                        statement.bind("season_number",
                                    contentValues.getAsString("season_number"));
                        statement.bind("episode",
                                    contentValues.getAsString("episode"));
                        statement.bind("episode_id",
                                    contentValues.getAsString("episode_id"));
                        statement.bind("channel",
                                    contentValues.getAsString("channel"));
                        // duration is read as Long and geoblock as Boolean; the rest are strings,
                        // and absent keys bind null.
                        statement.bind("duration",
                                    contentValues.getAsLong("duration"));
                        statement.bind("origin",
                                    contentValues.getAsString("origin"));
                        statement.bind("broadcastdate",
                                    contentValues.getAsString("broadcastdate"));
                        statement.bind("publication",
                                    contentValues.getAsString("publication"));
                        statement.bind("reconcilekeys",
                                    contentValues.getAsString("reconcilekeys"));
                        statement.bind("cuepoints",
                                    contentValues.getAsString("cuepoints"));
                        statement.bind("freewheel",
                                    contentValues.getAsString("freewheel"));
                        statement.bind("geoblock",
                                    contentValues.getAsBoolean("geoblock"));
                        statement.bind("platform",
                                    contentValues.getAsString("platform"));

                        // A -1 result is skipped in the count but does not stop the batch.
                        if (statement.execute() != -1L)
                        {
                            insertCount++;
                        }
                    }

                    // Only a loop that ran without throwing commits; otherwise endTransaction
                    // rolls back the whole batch.
                    database.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    Logger.errorWithThrowable("VodContentProvider", e.getMessage(), e);
                    // Reset because the rows counted so far were rolled back.
                    insertCount = 0;
                }
                finally
                {
                    // Runs on both paths, ending the transaction before the statement is closed.
                    database.endTransaction();
                    statement.close();
                }

                Context context = getContext();

                // Empty or failed batches send no notification.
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
     * Appending one segment gives the single-vod form.
     */
    public static final Uri contentUri = Uri.parse("content://be.stievie.providers.VodContentProvider");

    static
    {
        uriMatcher.addURI("be.stievie.providers.VodContentProvider", null, 1);
        // Paths with more segments are unmatched, and query then treats them as the list form
        // without an id condition.
        uriMatcher.addURI("be.stievie.providers.VodContentProvider", "*", 2);
    }
}
