/*
 * Describes the rights attached to a broadcast: a list of platform names, a list of right-type
 * names and a geoblocking flag, mapped from the JSON keys shown on the fields. The getters hand
 * back an empty list in place of a null one, so callers need no null checks. A Parcel round trip
 * writes rightTypes, then the flag, then platforms, and a null list comes back as an empty one.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;

public class BroadcastRight implements ITPParcelable {
	public static final ParcelableCreator<BroadcastRight> CREATOR = new ParcelableCreator<>(BroadcastRight.class);
	@SerializedName("platforms")
	private List<String> platforms;
	@SerializedName("rightTypes")
	private List<String> rightTypes;
	@SerializedName("geoblocking")
	private boolean geoblocked;

	public  BroadcastRight(){

	}

	public List<String> getRightTypes() {
		// The empty list is not stored in the field, so items added to it are lost when rightTypes
		// is null.
		return rightTypes == null ? new ArrayList<String>() : rightTypes;
	}

	public boolean isGeoblocked() {
		return geoblocked;
	}

	public List<String> getPlatforms() {
		return platforms == null ? new ArrayList<String>() : platforms;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void readFromParcel(Parcel source) {
		rightTypes = new ArrayList<>();
		// A null class loader is passed; the lists are read back as plain strings.
		source.readList(rightTypes, null);

		geoblocked = source.readInt() == 1;

		platforms = new ArrayList<>();
		source.readList(platforms, null);
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here (rightTypes, flag, platforms) must match readFromParcel. A null list is
		// written as an empty one, so after a round trip the field is an empty list rather than
		// null.
		dest.writeList(rightTypes != null ? rightTypes : new ArrayList<String>());
		dest.writeInt(geoblocked ? 1 : 0);
		dest.writeList(platforms != null ? platforms : new ArrayList<String>());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BroadcastRight right = (BroadcastRight) o;

		// A null list matches only a null list; two non-null lists are compared with
		// CollectionUtils.areEqual.
		if (rightTypes != null ?  !CollectionUtils.areEqual(rightTypes,right.rightTypes) : right.rightTypes != null)
			return false;
		if (geoblocked != right.geoblocked) return false;
		if (platforms != null ?  !CollectionUtils.areEqual(platforms,right.platforms):  right.platforms != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 0;
		// Folds in the three fields with a multiplier of 5. Example: only geoblocked set gives 0,
		// then 0*5+1=1, then 1*5+0=5.
		result = 5 * result + (rightTypes != null ? rightTypes.hashCode() : 0);
		result = 5 * result + (geoblocked ? 1 : 0);
		result = 5 * result + (platforms != null ? platforms.hashCode() : 0);
		return result;
	}
}
