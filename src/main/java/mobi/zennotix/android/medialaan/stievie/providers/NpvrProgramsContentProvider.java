/*
 * Serves the "npvr_programs" table: the base URI lists rows, and a single path segment selects
 * rows by program_id. bulkInsert accepts only the base URI and appends the given rows in one
 * transaction without clearing existing ones. It returns how many inserts reported success, or
 * zero if any step threw. Listeners on the base URI are notified only after at least one row was
 * inserted.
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

public class NpvrProgramsContentProvider extends TableContentProvider {

	public final static Uri contentUri = Uri
			.parse("content://be.stievie.providers.NpvrProgramsContentProvider");

	static {
		uriMatcher.addURI("be.stievie.providers.NpvrProgramsContentProvider",
				null, 1);
		uriMatcher.addURI("be.stievie.providers.NpvrProgramsContentProvider",
				"*", 2);
	}

	@Override
	protected final String getTableName() {
		return "npvr_programs";
	}

	@Override
	public String getType(final Uri uri) {
		int match = uriMatcher.match(uri);

		switch (match) {
			case 2:
				return "vnd.android.cursor.item/be.stievie.providers.NpvrProgramsContentProvider";
			case 1:
				return "vnd.android.cursor.dir/be.stievie.providers.NpvrProgramsContentProvider";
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

		int match = uriMatcher.match(uri);
		// Only the one-segment form replaces the caller's selection; for the base URI the caller's
		// selection and arguments are used as given.
		switch (match) {
			case 2:
				selection = "program_id = ?";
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

		if (match != 1) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		InsertStatement stmt = new InsertStatement(database, getTableName());
		database.beginTransaction();

		inserted = 0;

		// Nothing is deleted first, so repeating a call with the same rows adds them again unless
		// a constraint in the schema rejects them.
		try {

			for (ContentValues value : values) {
				stmt.prepareForInsert();
				stmt.bind("program_id", value.getAsString("program_id"));
				stmt.bind("user_id", value.getAsString("user_id"));
				stmt.bind("created", value.getAsString("created"));
				stmt.bind("title", value.getAsString("title"));
				stmt.bind("changed", value.getAsString("changed"));

				// A row whose execute returns -1 is left out of the count without stopping the
				// loop.
				if (stmt.execute() != -1) {
					inserted = inserted + 1;
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.errorWithThrowable("NpvrProgramsContentProvider", e.getMessage(), e);
			// The exception ends the transaction without success, so every row from this call is
			// discarded and zero is reported.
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

}
