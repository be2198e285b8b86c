/*
 * Serves the "favorites" table: all rows, the rows of one sub profile, a row count, or the rows
 * for one asset id, chosen by URI pattern in query. bulkInsert accepts only a sub-profile URI. It
 * swaps that sub profile's favorites for the given values in one transaction and then notifies the
 * base content URI. Queries use SQLiteQueryBuilder on the table and fall back to _id ascending
 * when no sort is given.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import mobi.zennotix.android.common.utils.db.InsertStatement;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class FavoritesContentProvider extends TableContentProvider {

	public final static Uri contentUri = Uri
			.parse("content://be.stievie.providers.FavoritesContentProvider");
	public final static Uri subProfileIdUri = Uri
			.parse("content://be.stievie.providers.FavoritesContentProvider/subprofileid");
	public final static Uri countUri = Uri
			.parse("content://be.stievie.providers.FavoritesContentProvider/count");

	static {
		uriMatcher.addURI("be.stievie.providers.FavoritesContentProvider",
				null, 1);
		uriMatcher.addURI("be.stievie.providers.FavoritesContentProvider",
				"subprofileid/*", 3);
		// "count" is registered before "*" because UriMatcher takes the first child that matches a
		// segment, so /count reaches code 4 instead of being read as an asset id.
		uriMatcher.addURI("be.stievie.providers.FavoritesContentProvider",
				"count", 4);
		uriMatcher.addURI("be.stievie.providers.FavoritesContentProvider",
				"*", 2);
	}

	@Override
	protected final String getTableName() {
		return "favorites";
	}

	@Override
	public String getType(final Uri uri) {
		int match = uriMatcher.match(uri);

		switch (match) {
			case 2:
			case 4:
				return "vnd.android.cursor.item/be.stievie.providers.FavoritesContentProvider";
			case 1:
			case 3:
				return "vnd.android.cursor.dir/be.stievie.providers.FavoritesContentProvider";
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

		// The path-based cases overwrite the caller's selection and arguments; the bare base URI
		// (code 1) passes them through unchanged.
		int match = uriMatcher.match(uri);
		switch (match) {
			case 3:
				selection = "sub_profile_id = ? ";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;
			case 4:
				// Returns a single row whose count column holds the number of matching rows; the
				// caller's selection still applies.
				projection = new String[] { "COUNT (*) as count" };
				break;
			case 2:
				selection = "asset_id = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;
		}

		String orderBy = sortOrder;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = BaseColumns._ID + " ASC";
		}

		Cursor cursor = builder.query(database, projection, selection,
				selectionArgs, null, null, orderBy);
		final Context context = getContext();
		if (context != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		int match = uriMatcher.match(uri);
		int inserted;

		if (match != 3) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		String subProfileIdString = uri.getLastPathSegment();
		InsertStatement stmt = new InsertStatement(database, getTableName());
		database.beginTransaction();

		inserted = 0;

		// The delete uses the URI's sub profile id, while each inserted row takes sub_profile_id
		// from its own values. Rows that carry another id are stored under that id and are not
		// cleared by a later call for this URI.
		database.delete(getTableName(), "sub_profile_id = ?",
				new String[] { subProfileIdString });

		try {

			for (ContentValues value : values) {
				stmt.prepareForInsert();
				stmt.bind("asset_id", value.getAsString("asset_id"));
				stmt.bind("sub_profile_id", value.getAsString("sub_profile_id"));
				stmt.bind("user_id", value.getAsString("user_id"));
				stmt.bind("type", value.getAsString("type"));
				stmt.bind("epg_production", value.getAsString("epg_production"));

				if (stmt.execute() != -1) {
					inserted = inserted + 1;
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.errorWithThrowable("FavoritesContentProvider", e.getMessage(), e);
			// Zero matches the rollback: nothing from this call persists, including the delete.
			inserted = 0;
		} finally {
			database.endTransaction();
			stmt.close();
		}

		final Context context = getContext();
		if ((inserted > 0) && (context != null)) {
			context.getContentResolver().notifyChange(contentUri, null);
		}

		return inserted;
	}

}
