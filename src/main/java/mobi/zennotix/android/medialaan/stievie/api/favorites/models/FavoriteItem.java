/*
 * Represents one favorite in three forms. Gson fills it from the API's JSON using the annotated
 * names. constructFromCursor and getContentValues move it to and from a row with the "favorites"
 * columns. writeToParcel and readFromParcel pass it between Android components. The attached
 * EpgProduction travels only through the database row, where it is stored as JSON text, because it
 * is transient for Gson and is not written to the Parcel. Equality and hashing use assetId alone.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class FavoriteItem implements ITPParcelable, FavoriteObject, CursorModel {

    /**
     * Android reads this static field to recreate items from a Parcel.
     */
    public static final ParcelableCreator<FavoriteItem> CREATOR = new ParcelableCreator<>(FavoriteItem.class);

    @SerializedName("user_id")
    private String userId;

    @SerializedName("sub_profile_id")
    private String subProfileId;

    @SerializedName("type")
    private String type;

    @SerializedName("asset_id")
    private String assetId;

    /**
     * transient keeps Gson from reading or writing it. It is set through setEpgProduction or from
     * the database row.
     */
    private transient EpgProduction epgProduction;

    @Override
    public void constructFromCursor(Cursor cursor) {
        userId = CursorUtils.getString(cursor, "user_id", "favorites");
        subProfileId = CursorUtils.getString(cursor, "sub_profile_id", "favorites");
        type = CursorUtils.getString(cursor, "type", "favorites");
        assetId = CursorUtils.getString(cursor, "asset_id", "favorites");
        // The production is kept in the row as a JSON string and parsed back here, so it has to
        // have been written in the same JSON form by getContentValues.
        epgProduction = JsonUtils.fromJson(CursorUtils.getString(cursor, "epg_production", "favorites"), EpgProduction.class);
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("sub_profile_id", subProfileId);
        values.put("type", type);
        // A null assetId is stored as an empty string, so a row read back holds "" rather than
        // null.
        values.put("asset_id", assetId == null ? "" : assetId);
        values.put("epg_production", JsonUtils.toJson(epgProduction));
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // readFromParcel must read in exactly this order, or the fields take each other's values.
        out.writeString(userId);
        out.writeString(subProfileId);
        out.writeString(type);
        out.writeString(assetId);
    }

    @Override
    public void readFromParcel(Parcel in) {
        userId = in.readString();
        subProfileId = in.readString();
        type = in.readString();
        assetId = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getSubProfileId() {
        return subProfileId;
    }

    /**
     * Compares the stored string with each constant name, ignoring case. An unknown or null type
     * gives null rather than an exception.
     */
    public FavoriteGroup getType() {
        for (FavoriteGroup group : FavoriteGroup.values()) {
            if (group.name().equalsIgnoreCase(type))
                return group;
        }
        return null;
    }

    public void setAssetId(final String assetId) {
        this.assetId = assetId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setEpgProduction(EpgProduction epgProduction) {
        this.epgProduction = epgProduction;
    }

    public EpgProduction getEpgProduction() {
        return epgProduction;
    }

    @Override
    public String getFavoritesId() {
        return this.assetId;
    }

    /**
     * Two items with the same assetId are equal even when user or sub-profile differ. Two items
     * whose assetIds are both null are also equal, since TextUtils.equals treats two nulls as
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof FavoriteItem) {
            FavoriteItem other = (FavoriteItem) o;
            return this == other || TextUtils.equals(assetId, other.assetId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal items share a hash; a null assetId hashes to 0.
        return assetId == null ? 0 : assetId.hashCode();
    }
}
