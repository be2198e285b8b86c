/*
 * Carries the uid, signature and timestamp for a token request. The constructor is private, so
 * Builder is the only way to get an instance. Its setters fill one object that build returns
 * without checking. validate then rejects a null or empty value, checking uid, signature and
 * timestamp in that order.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class RequestTokenParams implements Params
{

	private String uid;
	private String signature;
	/**
	 * Kept as a string and checked only for being non-empty; its format is not checked.
	 */
	private String timestamp;

	private RequestTokenParams()
	{
	}

	public final String getUid()
	{
		return uid;
	}

	public final String getSignature()
	{
		return signature;
	}

	public final String getTimestamp()
	{
		return timestamp;
	}

	@Override
	public final void validate()
	{
		// required parameters
		if (TextUtils.isEmpty(this.uid))
		{
			throw new IllegalArgumentException("uid cannot be null or empty");
		}
		// required parameters
		if (TextUtils.isEmpty(this.signature))
		{
			throw new IllegalArgumentException("signature cannot be null or empty");
		}
		// required parameters
		if (TextUtils.isEmpty(this.timestamp))
		{
			throw new IllegalArgumentException("timestamp cannot be null or empty");
		}
	}

	public static class Builder implements ParamsBuilder
	{

		private final RequestTokenParams params = new RequestTokenParams();

		public Builder setUid(String uid)
		{
			params.uid = uid;
			return this;
		}

		public Builder setSignature(String signature)
		{
			params.signature = signature;
			return this;
		}

		public Builder setTimestamp(String timestamp)
		{
			params.timestamp = timestamp;
			return this;
		}

		@Override
		public RequestTokenParams build()
		{
			return params;
		}
	}
}
