/*
 * Holds the email and password for a login. The Builder writes both into one instance and build
 * returns it without checking, so callers must call validate. validate throws for a null or empty
 * email first and then for a null or empty password, so with both empty the email message is the
 * one thrown.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public class UserLoginParams implements Params
{

	protected String email;
	protected String password;

	protected UserLoginParams()
	{
	}

	public String getEmail()
	{
		return email;
	}

	public String getPassword()
	{
		return password;
	}

	@Override
	public void validate()
	{
		// required parameters
		if (TextUtils.isEmpty(email))
		{
			throw new IllegalArgumentException("email cannot be null or empty");
		}

		// required parameters
		if (TextUtils.isEmpty(password))
		{
			throw new IllegalArgumentException("password cannot be null or empty");
		}
	}

	public static class Builder implements ParamsBuilder
	{

		private final UserLoginParams params = new UserLoginParams();

		public Builder setEmail(String email)
		{
			this.params.email = email;
			return this;
		}

		public Builder setPassword(String password)
		{
			this.params.password = password;
			return this;
		}

		@Override
		public UserLoginParams build()
		{
			return params;
		}
	}
}
