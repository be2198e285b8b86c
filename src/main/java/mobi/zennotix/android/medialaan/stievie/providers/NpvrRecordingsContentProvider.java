/*
 * Serves the "npvr_recordings" table, where every query collapses rows to one per program_id. The
 * base URI returns all programs that have recordings, and a single path segment first filters by
 * episode_id. bulkInsert accepts only the base URI, appends the given rows in one transaction, and
 * notifies that URI when at least one insert succeeded.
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

public class NpvrRecordingsContentProvider extends TableContentProvider {

	public final static Uri contentUri = Uri
			.parse("content://be.stievie.providers.NpvrRecordingsContentProvider");

	static {
		uriMatcher.addURI("be.stievie.providers.NpvrRecordingsContentProvider",
				null, 1);
		uriMatcher.addURI(
				"be.stievie.providers.NpvrRecordingsContentProvider", "*", 2);
	}

	@Override
	protected final String getTableName() {
		return "npvr_recordings";
	}

	@Override
	public String getType(final Uri uri) {
		int match = uriMatcher.match(uri);

		switch (match) {
			case 2:
				return "vnd.android.cursor.item/be.stievie.providers.NpvrRecordingsContentProvider";
			case 1:
				return "vnd.android.cursor.dir/be.stievie.providers.NpvrRecordingsContentProvider";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Cursor query(final Uri uri, String[] projection,
						String selection, String[] selectionArgs, final String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(getTableName());

		int match = uriMatcher.match(uri);
		switch (match) {
			// The segment is an episode id, so this gives one row per program among that episode's
			// recordings.
			case 2:
				selection = "episode_id = ?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;
		}

		String orderBy = sortOrder;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = BaseColumns._ID + " ASC";
		}

		// Grouping by program_id yields one row per program, and SQLite fills the other columns
		// from one row of each group. Example: recordings A and B under program P come back as a
		// single row for P carrying the fields of only one of them.
		Cursor cursor = builder.query(database, projection, selection,
				selectionArgs, "program_id", null, orderBy);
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
				stmt.bind("episode_id", value.getAsString("episode_id"));
				stmt.bind("user_id", value.getAsString("user_id"));
				stmt.bind("created", value.getAsString("created"));
				stmt.bind("recorded", value.getAsString("recorded"));
				stmt.bind("changed", value.getAsString("changed"));
				stmt.bind("program_id", value.getAsString("program_id"));
				stmt.bind("status", value.getAsString("status"));
				// Only duration is bound as a number; every other column is bound as its string
				// form.
				stmt.bind("duration", value.getAsLong("duration"));
				stmt.bind("video_item", value.getAsString("video_item"));

				if (stmt.execute() != -1) {
					inserted = inserted + 1;
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.errorWithThrowable("NpvrRecordingsContentProvider", e.getMessage(), e);
			// Zero after the rollback means none of the rows from this call were kept.
			inserted = 0;
		} finally {
			database.endTransaction();
			stmt.close();
		}

		final Context context = getContext();
		if ((inserted > 0) && (context != null)) {
			context.getContentResolver()
					.notifyChange(uri, null);
		}

		return inserted;
	}

}
