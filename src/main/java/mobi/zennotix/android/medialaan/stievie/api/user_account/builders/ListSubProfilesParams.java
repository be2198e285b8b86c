/*
 * Holds the uid needed to list sub profiles. The Builder fills a protected params field that
 * subclasses replace with their own type, and build returns it unchecked. Callers must call
 * validate, which rejects a null or empty uid.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public class ListSubProfilesParams implements Params
{

	protected String uid;

	protected ListSubProfilesParams()
	{
	}

	public String getUid()
	{
		return uid;
	}

	@Override
	public void validate()
	{
		// required parameters
		if (TextUtils.isEmpty(uid))
		{
			throw new IllegalArgumentException("uid cannot be null or empty");
		}
	}

	public static class Builder implements ParamsBuilder
	{
		protected ListSubProfilesParams params = new ListSubProfilesParams();

		public Builder setUid(String uid)
		{
			this.params.uid = uid;
			return this;
		}

		@Override
		public ListSubProfilesParams build()
		{
			return params;
		}
	}
}
