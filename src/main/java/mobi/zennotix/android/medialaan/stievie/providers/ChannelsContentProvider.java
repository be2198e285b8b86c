/*
 * Content provider for the channels table. The root URI lists channels; name/x looks a channel up
 * by name or by lower-cased id; any other single segment is treated as a lower-cased id. The two
 * lookups run through SQLiteQueryBuilder, and every other URI goes to the parent query. bulkInsert
 * accepts only the root URI and replaces the whole table in one transaction, then notifies
 * observers if rows were written.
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

public class ChannelsContentProvider extends TableContentProvider {

    public static final Uri contentUri = Uri.parse("content://be.stievie.providers.ChannelsContentProvider");
    public static final Uri nameUri = Uri.parse("content://be.stievie.providers.ChannelsContentProvider/name/");

    static {
        // A null path matches the bare authority, i.e. contentUri itself.
        uriMatcher.addURI("be.stievie.providers.ChannelsContentProvider", null, 1);
        uriMatcher.addURI("be.stievie.providers.ChannelsContentProvider", "name/*", 2);
        // "*" matches one segment only, so name/x never reaches it, while a bare "name" would be
        // read as the id "name".
        uriMatcher.addURI("be.stievie.providers.ChannelsContentProvider", "*", 3);
    }

    @Override
    protected final String getTableName() {
        return "channels";
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/be.stievie.providers.ChannelsContentProvider";
            case 2:
            case 3:
                return "vnd.android.cursor.item/be.stievie.providers.ChannelsContentProvider";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName());
        // Set before the switch, so the parent query in the default branch also gets weight ASC
        // when no order is given.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "weight ASC";
        }
        String queryWhere;
        String[] queryArgs;
        switch (uriMatcher.match(uri)) {
            case 2: {
                queryWhere = "name = ? OR id = ?";
                // The name is compared as given and the id in lower case: name/Abc selects name =
                // 'Abc' OR id = 'abc'.
                queryArgs = new String[]{uri.getLastPathSegment(), uri.getLastPathSegment().toLowerCase()};
                break;
            }
            case 3: {
                queryWhere = "id = ?";
                queryArgs = new String[]{uri.getLastPathSegment().toLowerCase()};
                break;
            }
            default: {
                // Code 1 and any unmatched URI pass the caller's own arguments on to
                // TableContentProvider.
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        }
        Cursor cursor = queryBuilder.query(database, projection, queryWhere, queryArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Bulk writes replace the entire list, so only the root URI is allowed.
        if (ChannelsContentProvider.uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        InsertStatement inserter = new InsertStatement(database, getTableName());
        int inserts = 0;
        database.beginTransaction();
        // The delete runs inside the transaction, so a failed batch rolls it back together with
        // the inserts and the old channels stay.
        database.delete(getTableName(), null, null);
        try {
            try {
                for (ContentValues value : values) {
                    inserter.prepareForInsert();
                    inserter.bind("id", value.getAsString("id"));
                    inserter.bind("name", value.getAsString("name"));
                    inserter.bind("slogan", value.getAsString("slogan"));
                    inserter.bind("weight", value.getAsInteger("weight"));
                    inserter.bind("premium", value.getAsBoolean("premium"));
                    inserter.bind("preview", value.getAsBoolean("preview"));
                    inserter.bind("npvr", value.getAsBoolean("npvr"));
                    inserter.bind("offline", value.getAsBoolean("offline"));
                    inserter.bind("icon", value.getAsString("icon"));
                    // Only rows whose insert did not return -1 count toward the result and the
                    // notification.
                    if (inserter.execute() != -1L) {
                        inserts++;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // Without setTransactionSuccessful, endTransaction discards both the delete and
                // any inserted rows, and returning 0 skips the notification.
                inserts = 0;
                Logger.errorWithThrowable("ChannelsContentProvider", e.getMessage(), e);
            }
        } finally {
            database.endTransaction();
            inserter.close();
        }
        Context context = getContext();
        if (inserts > 0 && context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return inserts;
    }
}
