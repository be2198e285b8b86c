/*
 * Maps the JSON answer to a token request. response holds the token string, and request echoes the
 * uid, signature, api key, timestamp, database and segment.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.results;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

public class RequestTokenResult
{
	@SerializedName("request")
	private RequestTokenRequest request;

	/**
	 * The token as a plain string; Gson leaves it null when the JSON has no response key.
	 */
	@SerializedName("response")
	private String response;

	public RequestTokenRequest getRequest()
	{
		return request;
	}

	public String getResponse()
	{
		return response;
	}

	public static class RequestTokenRequest
	{
		@SerializedName("uid")
		private String uid;

		@SerializedName("signature")
		private String signature;

		@SerializedName("apikey")
		private String apiKey;

		@SerializedName("timestamp")
		private long timestamp;

		@SerializedName("database")
		private String database;

		@SerializedName("segment")
		private String segment;

		public String getApiKey()
		{
			return apiKey;
		}

		public String getDatabase()
		{
			return database;
		}

		public String getSegment()
		{
			return segment;
		}

		public String getSignature()
		{
			return signature;
		}

		// the timestamp is stored in seconds, returned in milliseconds
		public long getTimestamp()
		{
			// SECOND_IN_MILLIS is 1000, so a stored 1500 comes back as 1500000.
			return timestamp * DateUtils.SECOND_IN_MILLIS;
		}

		public String getUid()
		{
			return uid;
		}
	}
}
