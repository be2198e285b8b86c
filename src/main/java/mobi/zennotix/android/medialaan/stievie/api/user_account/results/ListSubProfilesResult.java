/*
 * Maps the JSON answer to listing sub profiles, with the request echo and the list of profiles,
 * and turns that list into rows for the database.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;

public class ListSubProfilesResult
{

	@SerializedName("request")
	private ListSubProfilesRequest request;

	@SerializedName("response")
	private List<SubProfile> response;

	public ListSubProfilesRequest getRequest()
	{
		return request;
	}

	public List<SubProfile> getResponse()
	{
		// A missing response list becomes a new empty list, so callers and getContentValues never
		// get null here.
		if (response != null)
		{
			return response;
		}
		else
		{
			return new ArrayList<>();
		}
	}

	public ContentValues[] getContentValues()
	{
		List<SubProfile> subProfiles = getResponse();
		// One row per profile, in list order: three profiles give three entries, and no profiles
		// give an empty array.
		ContentValues[] cv = new ContentValues[subProfiles.size()];
		for (int i = 0; i < subProfiles.size(); ++i)
		{
			cv[i] = subProfiles.get(i).getContentValues();
		}
		return cv;
	}

	public static class ListSubProfilesRequest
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
