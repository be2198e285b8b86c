/*
 * Reads the "offline_ads" table by URI: all rows, the rows for one download id, or one row per ad
 * url. The download-id form adds a count column giving how many rows in the table share each row's
 * url. The caller's sort order is passed through unchanged, so a null sort leaves ordering to
 * SQLite.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class OfflineAdsContentProvider extends TableContentProvider {
    public final static Uri contentUri = Uri.parse("content://be.stievie.providers.OfflineAdsContentProvider");
    public final static Uri byAdUrlUri = Uri.parse("content://be.stievie.providers.OfflineAdsContentProvider/by_ad_url");

    static {
        uriMatcher.addURI("be.stievie.providers.OfflineAdsContentProvider",
                null, 1);
        uriMatcher.addURI("be.stievie.providers.OfflineAdsContentProvider",
                "by_ad_url/*", 3);
        uriMatcher.addURI("be.stievie.providers.OfflineAdsContentProvider",
                "*", 2);
    }

    @Override
    protected final String getTableName() {
        return "offline_ads";
    }

    @Override
    public String getType(final Uri uri) {
        int match = uriMatcher.match(uri);

        switch (match) {
            // Every known code, including the per-download one, is reported as a list type.
            case 1:
            case 2:
            case 3:
                return "vnd.android.cursor.dir/be.stievie.providers.OfflineAdsContentProvider";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(final Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        final String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTableName());

        String groupBy = null;
        int match = uriMatcher.match(uri);

        switch (match) {
            case 2:
                // A correlated subquery counts, for each matched row, the rows with the same url.
                // Example: if three downloads share url U, the row for download D with url U gets
                // count 3.
                projection = new String[]{"*","(select count(*) from offline_ads as oa1 where oa1.url = offline_ads.url) as count"};
                selection = "download_id = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
            case 3:
                // Filtering on one url and grouping by it returns at most one row, however many
                // downloads use that ad.
                groupBy = "url";
                selection = "url = ?";
                selectionArgs = new String[] { uri.getLastPathSegment() };
                break;
        }

        Cursor cursor = builder.query(database, projection, selection,
                selectionArgs, groupBy, null, sortOrder);

        final Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }
}
