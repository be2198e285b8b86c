/*
 * Collects the uid and first name for adding a sub profile, reusing the uid field and uid check of
 * the list params it extends. The Builder swaps its inherited params for an instance of this
 * class, and setters write into it. build hands back that same object, so callers call validate
 * and then send getJsonBody, which carries only the first name.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.builders;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AddSubProfileParams extends ListSubProfilesParams
{

	private String firstName;

	protected AddSubProfileParams()
	{
	}

	@Override
	public void validate()
	{
		// The parent check runs first, so a missing uid is reported before a missing first name.
		super.validate();

		// required parameters
		if (TextUtils.isEmpty(this.firstName))
		{
			throw new IllegalArgumentException("first name cannot be null or empty");
		}
	}

	public String getFirstName()
	{
		return firstName;
	}

	public JsonBody getJsonBody()
	{
		return new JsonBody(firstName);
	}

	public static class JsonBody
	{
		@SerializedName(value = "firstName")
		String firstName;

		protected JsonBody()
		{
		}

		public JsonBody(String firstName)
		{
			this.firstName = firstName;
		}

		String getFirstName()
		{
			return firstName;
		}
	}

	public static class Builder extends ListSubProfilesParams.Builder
	{
		public Builder()
		{
			// Replaces the instance made by the parent's field initializer, so the casts in
			// setFirstName and build hold.
			this.params = new AddSubProfileParams();
		}

		public AddSubProfileParams.Builder setFirstName(String firstName)
		{
			((AddSubProfileParams) this.params).firstName = firstName;
			return this;
		}

		@Override
		public AddSubProfileParams.Builder setUid(String uid)
		{
			super.setUid(uid);
			return this;
		}

		@Override
		public AddSubProfileParams build()
		{
			return (AddSubProfileParams) this.params;
		}
	}
}
