/*
 * Maps the JSON answer to adding a sub profile. The request section echoes the api key, uid and
 * access token, and the response holds the created profile, which getContentValues turns into the
 * row to store.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;

public class AddSubProfileResult
{

	@SerializedName("request")
	private AddSubProfileRequest request;

	@SerializedName("response")
	private SubProfile response;

	public AddSubProfileRequest getRequest()
	{
		return request;
	}

	public SubProfile getResponse()
	{
		return response;
	}

	public ContentValues[] getContentValues()
	{
		// Always a one-element array holding the single created profile; a null response makes
		// this throw a NullPointerException.
		ContentValues[] contentValues = new ContentValues[1];
		contentValues[0] = response.getContentValues();
		return contentValues;
	}

	public static class AddSubProfileRequest
	{
		@SerializedName("apikey")
		private String apiKey;

		@SerializedName("uid")
		private String uid;

		@SerializedName("access_token")
		private String accessToken;

		public String getAccessToken()
		{
			return accessToken;
		}

		public String getApiKey()
		{
			return apiKey;
		}

		public String getUid()
		{
			return uid;
		}
	}

}
