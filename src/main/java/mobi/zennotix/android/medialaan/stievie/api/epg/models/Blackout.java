/*
 * Holds a blackout flag and a duration, filled from JSON through the Gson field names, from a
 * database row or from a Parcel, and written back out as ContentValues or to a Parcel. The cursor
 * and ContentValues code use the same two column names, so a row written by getContentValues can
 * be read back by constructFromCursor.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;

public class Blackout implements ITPParcelable, CursorModel {
	public static final ParcelableCreator<Blackout> CREATOR = new ParcelableCreator<>(Blackout.class);
	@SerializedName("enabled")
	private boolean enabled;
	@SerializedName("duration")
	private long duration;
		
	
	@Override
	public void constructFromCursor(Cursor cursor) {
		// These columns are read by bare name with no projection key, so they can sit in the same
		// row as a broadcast's own columns.
		enabled = CursorUtils.getBoolean(cursor, "blackout_enabled");
		duration = CursorUtils.getLong(cursor, "blackout_duration");
	}
	
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// The flag is stored as the integer 1 or 0 rather than as a boolean.
		values.put("blackout_enabled", enabled ? 1 : 0);
		values.put("blackout_duration", duration);
		return values;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag goes first as an int, then the duration as a long; readFromParcel reads in this
		// same order, so any change here must be mirrored there.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeLong(duration);
	}
	
	@Override
	public void readFromParcel(Parcel source) {
		// Any value other than 1 reads back as false.
		enabled = source.readInt() == 1;
		duration = source.readLong();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getDuration() {
		return duration;
	}
	
	@Override 
	public boolean equals(Object o) {
		boolean result = true;
		if (this == o) { 
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Blackout that = (Blackout) o;

		if (enabled != that.enabled) return false;
		if (duration != that.duration) return false;

		return result;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		final int prime = 3;
		// Uses the same two fields as equals, so equal blackouts hash alike; the cast keeps only
		// the low 32 bits of duration. Example: enabled with duration 5 gives 1*3+1=4, then
		// 4*3+5=17.
		result = result * prime + (enabled ? 1 : 0);
		result = result * prime + (int) duration;
		return result;
	}
	
}
