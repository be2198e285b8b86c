package mobi.zennotix.android.medialaan.stievie.providers.queries;

import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class EpgQueries {

    /**
     * Generates a SQLite query that selects all epg rows with their watch history and filters based on blackout
     */
    public static String selectBlackoutFiltered(String subUserId) {
        // Blackout off always passes. Blackout with a duration of at most 1 keeps a row until its
        // stop time; a longer duration keeps it until stop plus duration. For example, stop 1000
        // with duration 600 keeps the row while now < 1600.
        return selectNowAndNext(subUserId) + " WHERE (" +
                "blackout_enabled = " + 0 + " OR " +
                "(blackout_enabled = " + 1 + " AND blackout_duration <= " + 1 + " AND timestamp_now < timestamp_stop) OR " +
                "(blackout_enabled = " + 1 + " AND blackout_duration > " + 1 + " AND timestamp_now < (timestamp_stop + blackout_duration))" +
                ")";
    }

    public static String selectNowAndNext(String subUserId) {
        // Single quotes are doubled so the id cannot break out of the SQL string literal
        String escapedSubUserId = subUserId == null ? null : subUserId.replace("'", "''");
        // Server time is written into the SQL as a literal, so the query must be rebuilt to move
        // "now".
        return "SELECT " + TimeUtils.serverTimeSeconds() + " AS timestamp_now, " +
                "CAST (strftime('%s', start_time) AS NUMERIC) AS timestamp_start, " +
                "CAST (strftime('%s', stop_time) AS NUMERIC) AS timestamp_stop, " +
                "strftime('%Y-%m-%d %H:%M', stop_time) AS datetime_stop, " +
                "epg.*, watch_history.marker, watch_history.duration_millis" +
                " FROM epg" +
                " LEFT JOIN watch_history ON epg.vod_id = watch_history.asset_id AND watch_history.sub_profile_id = '" + escapedSubUserId + "'";
    }
}
