/*
 * Serves the "epg" programme-guide table through content URIs. It handles an event by id, a whole
 * schedule day for writing, a channel's events on a day, the events airing now on all channels,
 * and the event that follows a given one on a channel. bulkInsert replaces one schedule day inside
 * a single transaction, then notifies both that day's URI and the live URI, since the live query
 * reads the same rows. Reads use raw SQL built on EpgQueries and scoped by the current sub profile
 * id from UserRepository. Each returned cursor watches the URI it was queried with.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import mobi.zennotix.android.common.utils.db.InsertStatement;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.providers.queries.EpgQueries;

public class EpgContentProvider extends TableContentProvider {

	public final static Uri contentUri = Uri
			.parse("content://be.stievie.providers.EpgContentProvider");
	public final static Uri itemUri = Uri
			.parse("content://be.stievie.providers.EpgContentProvider/item");
	public final static Uri dateUri = Uri
			.parse("content://be.stievie.providers.EpgContentProvider/date");
	public final static Uri liveUri = Uri
			.parse("content://be.stievie.providers.EpgContentProvider/live");
	public final static Uri nextLiveUri = Uri
			.parse("content://be.stievie.providers.EpgContentProvider/nextlive");

	static {
		// Codes 1 to 5 are the values getType, query and bulkInsert switch on. Each wildcard takes
		// one path segment, so date/D matches code 2 and date/D/C matches code 3.
		uriMatcher.addURI("be.stievie.providers.EpgContentProvider",
				"item/*", 1);
		uriMatcher.addURI("be.stievie.providers.EpgContentProvider",
				"date/*/*", 3);
		uriMatcher.addURI("be.stievie.providers.EpgContentProvider",
				"date/*", 2);
		uriMatcher.addURI("be.stievie.providers.EpgContentProvider",
				"live", 4);
		uriMatcher.addURI("be.stievie.providers.EpgContentProvider",
				"nextlive/*/*", 5);
	}

	@Override
	protected final String getTableName() {
		return "epg";
	}

	@Override
	public String getType(final Uri uri) {
		// Only the event-by-id code gives a single-row type; the other known codes are lists, and
		// any other URI is rejected.
		int match = uriMatcher.match(uri);

		switch (match) {
			case 1:
				return "vnd.android.cursor.item/be.stievie.providers.EpgContentProvider";
			case 2:
			case 3:
			case 4:
			case 5:
				return "vnd.android.cursor.dir/be.stievie.providers.EpgContentProvider";
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		int match = uriMatcher.match(uri);
		int inserted;

		// Only date/D can be written, and its last segment becomes schedule_date for every
		// inserted row.
		if (match != 2) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		String dateString = uri.getLastPathSegment();

		InsertStatement stmt = new InsertStatement(database, "epg");
		database.beginTransaction();

		inserted = 0;

		// The delete runs after beginTransaction, so it is undone together with the inserts if the
		// loop throws. A day is replaced as a whole rather than merged.
		database.delete("epg", "schedule_date = ?", new String[] { dateString });

		try {

			for (ContentValues value : values) {
				stmt.prepareForInsert();
				stmt.bind("id", value.getAsString("id"));
				stmt.bind("channel", value.getAsString("channel"));
				stmt.bind("rerun", value.getAsBoolean("rerun"));
				stmt.bind("rights", value.getAsString("rights"));
				stmt.bind("geoblock", value.getAsBoolean("geoblock"));
				stmt.bind("start", value.getAsString("start"));
				stmt.bind("start_time", value.getAsString("start_time"));
				stmt.bind("stop", value.getAsString("stop"));
				stmt.bind("stop_time", value.getAsString("stop_time"));
				stmt.bind("program", value.getAsString("program"));
				stmt.bind("program_id", value.getAsString("program_id"));
				stmt.bind("season", value.getAsString("season"));
				stmt.bind("epg_season_id", value.getAsString("epg_season_id"));
				stmt.bind("episode", value.getAsString("episode"));
				stmt.bind("epg_episode_id", value.getAsString("epg_episode_id"));
				stmt.bind("blackout_enabled", value.getAsBoolean("blackout_enabled"));
				stmt.bind("blackout_duration", value.getAsInteger("blackout_duration"));
				stmt.bind("schedule_date", dateString);
				stmt.bind("vod_id", value.getAsString("vod_id"));
				stmt.bind("nicam", value.getAsString("nicam"));

				// A row whose execute returns -1 is left out of the count but does not stop the
				// loop or the commit, so the result can be lower than values.length.
				if (stmt.execute() != -1) {
					inserted = inserted + 1;
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.errorWithThrowable("EpgContentProvider", e.getMessage(), e);
			// The whole day was rolled back, so nothing was saved.
			inserted = 0;
		} finally {
			database.endTransaction();
			stmt.close();
		}


		final Context context = getContext();
		// Listeners are woken only when at least one row was kept; liveUri is notified too because
		// code 4 reads the same table.
		if ((inserted > 0) && (context != null)) {
			context.getContentResolver()
					.notifyChange(uri, null);
			context.getContentResolver().notifyChange(liveUri, null);
		}

		return inserted;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
						final String selection, final String[] selectionArgs,
						final String sortOrder) {
		String orderBy = sortOrder;
		String where = null;
		String[] whereArgs = selectionArgs;
		String query = "";

		// Every branch builds on EpgQueries with this profile id; the caller's projection and
		// selection parameters are never read.
		String profileId = UserRepository.getInstance().getSubProfileId();

		List<String> segments = uri.getPathSegments();
		int segmentsSize = segments.size();
		int match = uriMatcher.match(uri);

		switch (match) {
			case 1:
				// Get a single event by id
				where = "WHERE epg.id = ?";
				whereArgs = new String[] { uri.getLastPathSegment() };
				query = EpgQueries.selectNowAndNext(profileId) + where;
				break;
			case 3:
				// Get events of a certain channel on a certain date
				String date = segments.get(segmentsSize - 2);
				String channel = segments.get(segmentsSize - 1);

				// Live fallback window, converted to seconds
				long timeoutTime = UserRepository.getInstance().getStreamLiveFallbackWindow();
				// Example: a window of 90000 ms gives "90", so events that stopped up to 90
				// seconds before timestamp_now still appear, as do events with a non-empty vod_id.
				// Integer division drops any part below one second.
				String timeout = String.valueOf((timeoutTime / 1000));

				where = " AND epg.schedule_date = ? AND epg.channel = ? AND (timestamp_stop > (timestamp_now - " + timeout + ")OR vod_id != '' )";
				whereArgs = new String[] { date, channel };
				query = EpgQueries.selectBlackoutFiltered(profileId) + where;
				break;
			case 4:
				// Get actual showing events (all channels)
				query = EpgQueries.selectBlackoutFiltered(profileId)
						+ " AND timestamp_now >= timestamp_start AND timestamp_now < timestamp_stop";
				break;
			case 5:
				// Get next event from channel
				String startChannel = segments.get(segmentsSize - 2);
				String startEventId = segments.get(segmentsSize - 1);
				// Picks events on the same channel that start after the given event's start_time.
				// LIMIT 1 travels in orderBy because it must follow ORDER BY, and it replaces any
				// sort order the caller passed.
				query = EpgQueries.selectBlackoutFiltered(profileId)
						+ " AND epg.channel = ? AND epg.start_time > (SELECT epg.start_time FROM epg WHERE epg.id = ?)";
				whereArgs = new String[] { startChannel, startEventId };
				orderBy = " timestamp_start ASC LIMIT 1";
				break;
			default:
				break;
		}

		if (TextUtils.isEmpty(orderBy)) {
			query += " ORDER BY timestamp_start ASC";
		} else {
			query += " ORDER BY " + orderBy;
		}

		Cursor cursor = database.rawQuery(query, whereArgs);
		final Context context = getContext();
		if (context != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

}
