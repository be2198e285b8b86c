/*
 * Model for a recorded program that can be filled from service JSON by the Gson field names, from
 * a database row, or from a Parcel. It can be written out as database values or to a Parcel. The
 * database, cursor and JSON code use the same column names, so a row written from
 * `getContentValues` reads back through `constructFromCursor`.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;

public class Program implements ITPParcelable, CursorModel {

    /**
     * Android rebuilds a `Parcelable` through a public static field named `CREATOR`.
     */
    @SuppressWarnings("WeakerAccess")
    public static final ParcelableCreator<Program> CREATOR = new ParcelableCreator<>(Program.class);

    @SerializedName(value = "program_id")
    private String programId;
    @SerializedName(value = "user_id")
    private String userId;
    @SerializedName(value = "created")
    private String created;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "changed")
    private String changed;

    public String getProgramId() {
        return programId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreated() {
        return created;
    }

    public String getTitle() {
        return title;
    }

    public String getChanged() {
        return changed;
    }

    @Override
    public void constructFromCursor(Cursor cursor) {
        // Every column is read from the `npvr_programs` table, with the same keys that
        // `getContentValues` writes.
        programId = CursorUtils.getString(cursor, "program_id", "npvr_programs");
        userId = CursorUtils.getString(cursor, "user_id", "npvr_programs");
        created = CursorUtils.getString(cursor, "created", "npvr_programs");
        title = CursorUtils.getString(cursor, "title", "npvr_programs");
        changed = CursorUtils.getString(cursor, "changed", "npvr_programs");
    }

    /**
     * Builds a row for the programs table with each field under its JSON and cursor name.
     */
    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();

        contentValues.put("program_id", programId);
        contentValues.put("user_id", userId);
        contentValues.put("created", created);
        contentValues.put("title", title);
        contentValues.put("changed", changed);

        return contentValues;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // A Parcel stores no field names, so this read order has to match `writeToParcel` field
        // for field.
        this.programId = parcel.readString();
        this.userId = parcel.readString();
        this.created = parcel.readString();
        this.title = parcel.readString();
        this.changed = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.programId);
        dest.writeString(this.userId);
        dest.writeString(this.created);
        dest.writeString(this.title);
        dest.writeString(this.changed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Program program = (Program) o;

        if (!programId.equals(program.programId)) return false;
        if (!userId.equals(program.userId)) return false;
        return changed != null ? changed.equals(program.changed) : program.changed == null;
    }

    @Override
    public int hashCode() {
        int result = programId.hashCode();
        result = 31 * result + userId.hashCode();
        result = 31 * result + (changed != null ? changed.hashCode() : 0);
        return result;
    }
}
