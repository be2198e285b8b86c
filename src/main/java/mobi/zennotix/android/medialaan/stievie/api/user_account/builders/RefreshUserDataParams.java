/*
 * Holds the uid and sub profile id for refreshing a user's data, and derives from them the params
 * for the favorites and watch history lists. The Builder fills one instance and build returns it
 * unchecked. validate rejects a null or empty uid, then a null or empty subProfileId. The two
 * build methods copy the current values into new params objects.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ListFavoritesParams;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;
import mobi.zennotix.android.medialaan.stievie.api.vod.videourl.builders.enums.Field;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;

public class RefreshUserDataParams implements Params
{
	private String subProfileId;
	private String uid;

	public String getUid()
	{
		return uid;
	}

	public String getSubProfileId()
	{
		return subProfileId;
	}

	@Override
	public void validate()
	{
		// required parameters
		if (TextUtils.isEmpty(this.uid))
		{
			throw new IllegalArgumentException("uid cannot be null or empty");
		}
		// required parameters
		if (TextUtils.isEmpty(this.subProfileId))
		{
			throw new IllegalArgumentException("subProfileId cannot be null or empty");
		}
	}

	public ListFavoritesParams buildListFavoritesParams()
	{
		// Copies both ids as they stand; no validation runs here, so calling validate first is
		// what guarantees they are non-empty.
		return new ListFavoritesParams.Builder()
			.setUid(uid)
			.setSubProfileId(subProfileId)
			.build();
	}

	public ListWatchHistoryParams buildListWatchHistoryParams()
	{
		// Same two ids as the favorites params, plus Field.programIds passed to setFields.
		return new ListWatchHistoryParams.Builder()
			.setUid(uid)
			.setSubProfileId(subProfileId)
			.setFields(Field.programIds)
			.build();
	}

	public static class Builder implements ParamsBuilder
	{

		private final RefreshUserDataParams params = new RefreshUserDataParams();

		public Builder setUid(String uid)
		{
			params.uid = uid;
			return this;
		}

		public Builder setSubProfileId(String subProfileId)
		{
			params.subProfileId = subProfileId;
			return this;
		}

		@Override
		public RefreshUserDataParams build()
		{
			return params;
		}
	}
}
