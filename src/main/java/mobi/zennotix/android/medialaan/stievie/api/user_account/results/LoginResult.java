/*
 * Pairs the logged-in user with its token and lets the pair travel in a Parcel. writeToParcel
 * writes the user and then the token, and readFromParcel must read them in that same order.
 * CREATOR builds instances for this class.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.results;

import android.os.Parcel;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

public class LoginResult implements ITPParcelable
{
	public static final ParcelableCreator<LoginResult> CREATOR = new ParcelableCreator<>(LoginResult.class);

	private GigyaUser gigyaUser;
	private String token;

	public LoginResult(GigyaUser gigyaUser, String token)
	{
		this.gigyaUser = gigyaUser;
		this.token = token;
	}

	@Override
	public void readFromParcel(Parcel source)
	{
		// The GigyaUser class loader is passed so the nested parcelable can be recreated.
		this.gigyaUser = source.readParcelable(GigyaUser.class.getClassLoader());
		this.token = source.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(this.gigyaUser, 0);
		dest.writeString(this.token);
	}

	public GigyaUser getGigyaUser()
	{
		return gigyaUser;
	}

	public String getToken()
	{
		return token;
	}
}
