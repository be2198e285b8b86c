/*
 * Serves the "productions" table joined with the current user's favorites, so each production row
 * carries a favorites flag. Reads are raw SQL. The user id and sub profile id from UserRepository
 * are bound first, then an optional path segment for a channel or a single production id.
 * bulkInsert appends rows on the base URI in one transaction, and delete passes its selection
 * straight to the table.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import mobi.zennotix.android.common.utils.db.InsertStatement;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class ProductionsContentProvider extends TableContentProvider {

	public final static Uri contentUri = Uri
			.parse("content://be.stievie.providers.ProductionsContentProvider");
	public final static Uri channelUri = Uri
			.parse("content://be.stievie.providers.ProductionsContentProvider/channel");

	static {
		uriMatcher.addURI("be.stievie.providers.ProductionsContentProvider",
				null, 1);
		uriMatcher.addURI("be.stievie.providers.ProductionsContentProvider",
				"channel/*", 3);
		uriMatcher.addURI("be.stievie.providers.ProductionsContentProvider",
				"*", 2);
	}

	@Override
	protected final String getTableName() {
		return "productions";
	}

	@Override
	public String getType(final Uri uri) {
		int match = uriMatcher.match(uri);

		switch (match) {
			case 1:
			case 3:
				return "vnd.android.cursor.dir/be.stievie.providers.ProductionsContentProvider";
			case 2:
				return "vnd.android.cursor.item/be.stievie.providers.ProductionsContentProvider";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
						final String selection, final String[] selectionArgs,
						final String sortOrder) {
		// The LEFT JOIN keeps productions that have no favorite. For those, favorites._id is NULL,
		// so the favorites column is NULL rather than 0; it is 1 when a favorite exists. DISTINCT
		// folds duplicate rows when several favorite rows match one production.
		String sql = "SELECT DISTINCT productions.* , (favorites._id > 0) AS favorites FROM productions LEFT JOIN favorites ON ( productions.id = favorites.asset_id ) AND favorites.user_id = ?  AND favorites.sub_profile_id = ? ";
		// Path segment bound as an extra argument after the user and sub profile ids
		String segmentArg = null;

		int match = uriMatcher.match(uri);
		switch (match) {
			case 3:
				sql += " WHERE productions.channel = ?";
				segmentArg = uri.getLastPathSegment();
				break;
			case 2:
				sql += " WHERE productions.id = ?";
				segmentArg = uri.getLastPathSegment();
				break;
		}

		if (TextUtils.isEmpty(sortOrder)) {
			sql += " ORDER BY productions._id ASC";
		} else {
			// The caller's sort order is prefixed with the table name, so it has to begin with a
			// productions column: "title DESC" becomes productions.title DESC.
			sql += " ORDER BY productions." + sortOrder;
		}

		UserRepository userRepository = UserRepository.getInstance();

		// When getUser returns null, the empty id is bound, so only favorites stored with an empty
		// user_id can match.
		String userId = userRepository.getUser() != null ? userRepository.getUser().uid : "";

		// Argument order must follow placeholder order: the two join placeholders come before the
		// WHERE placeholder, so the segment goes last.
		final String[] whereArgs = segmentArg == null
				? new String[] { userId, userRepository.getSubProfileId() }
				: new String[] { userId, userRepository.getSubProfileId(), segmentArg };
		Cursor cursor = database.rawQuery(sql, whereArgs);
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

		if (match != 1) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		InsertStatement stmt = new InsertStatement(database, getTableName());
		database.beginTransaction();

		inserted = 0;

		try {

			for (ContentValues value : values) {
				stmt.prepareForInsert();
				stmt.bind("id", value.getAsString("id"));
				stmt.bind("title", value.getAsString("title"));
				stmt.bind("description", value.getAsString("description"));
				stmt.bind("channel", value.getAsString("channel"));
				stmt.bind("images", value.getAsString("images"));
				stmt.bind("type", value.getAsString("type"));

				if (stmt.execute() != -1) {
					inserted = inserted + 1;
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.errorWithThrowable("ProductionsContentProvider", e.getMessage(), e);
			inserted = 0;
		} finally {
			database.endTransaction();
			stmt.close();
		}

		final Context context = getContext();
		if ((inserted > 0) && (context != null)) {
			context.getContentResolver().notifyChange(uri, null);
		}

		return inserted;
	}

	@Override
	public int delete(final Uri uri, String selection, String[] selectionArgs) {

		int deleted = 0;
		try {
			// The URI is ignored. A null selection deletes every row, and an SQLException is
			// swallowed and reported as zero deleted rows.
			deleted = database.delete(getTableName(), selection, selectionArgs);
		} catch (SQLException e) {
		}

		return deleted;
	}

}
