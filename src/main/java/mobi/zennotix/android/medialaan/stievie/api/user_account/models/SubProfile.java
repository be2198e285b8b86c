/*
 * Models a sub profile that arrives as JSON through Gson and is stored as a row of the
 * sub_profiles table. constructFromCursor reads a row and getContentValues builds one, and the two
 * must use the same column names for a row to read back as written. Several JSON keys differ from
 * their column names, and the boolean and list fields change shape between the JSON and the row.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class SubProfile implements CursorModel
{
	@SerializedName(value = "id")
	private String id;

	@SerializedName(value = "segment_id")
	private String segmentId;

	@SerializedName(value = "master")
	private boolean master;

	@SerializedName(value = "firstName")
	private String firstName;

	@SerializedName(value = "birthDate")
	private String birthDate;

	@SerializedName(value = "gender")
	private String gender;

	@SerializedName(value = "channels")
	private List<String> channels;

	@SerializedName(value = "status")
	private String status;

	@SerializedName(value = "createdDate")
	private String createdDate;

	@Override
	public void constructFromCursor(Cursor cursor)
	{
		id = CursorUtils.getString(cursor, "id", "sub_profiles");
		segmentId = CursorUtils.getString(cursor, "segment_id", "sub_profiles");
		// The column holds 1 for a master profile; 0 or any other number reads as false.
		master = CursorUtils.getInt(cursor, "master", "sub_profiles") == 1;
		// The column is first_name, not the firstName JSON key; birthdate and created_date differ
		// the same way.
		firstName = CursorUtils.getString(cursor, "first_name", "sub_profiles");
		birthDate = CursorUtils.getString(cursor, "birthdate", "sub_profiles");
		gender = CursorUtils.getString(cursor, "gender", "sub_profiles");
		// The channel list is kept in one column as a JSON string and parsed back into a list of
		// strings here.
		channels = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "channels", "sub_profiles"), String.class);
		status = CursorUtils.getString(cursor, "status", "sub_profiles");
		createdDate = CursorUtils.getString(cursor, "created_date", "sub_profiles");
	}

	public ContentValues getContentValues()
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", this.id);
		contentValues.put("segment_id", this.segmentId);
		// Stored as 1 for true and 0 for false, matching the check in constructFromCursor.
		contentValues.put("master", this.master ? 1 : 0);
		contentValues.put("first_name", this.firstName);
		contentValues.put("birthdate", this.birthDate);
		contentValues.put("gender", this.gender);
		contentValues.put("channels", JsonUtils.toJson(this.channels));
		contentValues.put("status", this.status);
		contentValues.put("created_date", this.createdDate);

		return contentValues;
	}

	public String getId()
	{
		return id;
	}

	public String getSegmentId()
	{
		return segmentId;
	}

	public boolean isMaster()
	{
		return master;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getBirthDate()
	{
		return birthDate;
	}

	public String getGender()
	{
		return gender;
	}

	public List<String> getChannels()
	{
		return channels;
	}

	public String getStatus()
	{
		return status;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}
}
