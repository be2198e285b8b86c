/*
 * Gson-mapped result of a program list call, where the request echoes the api key, requested ids
 * and from value, and the response holds the programs. getPrograms hands out a separate list,
 * while findByProgramId scans the response's list in place for one id.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.results;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProgram;

public class EpgProgramsListResult
{
	@SerializedName(value = "request")
	private ProgramsListRequest request;

	@SerializedName(value = "response")
	private ProgramsListResponse response;

	public ProgramsListRequest getRequest()
	{
		return request;
	}

	public ProgramsListResponse getResponse()
	{
		return response;
	}

	/**
	 * Shortcut for getResponse().getPrograms()
	 */
	public List<EpgProgram> getPrograms()
	{
		// Copies into a new list, so callers can change the returned list without touching the
		// response; with no response the list stays empty.
		List<EpgProgram> programs = new ArrayList<>();
		if (response != null)
			programs.addAll(response.getPrograms());
		return programs;
	}

	public EpgProgram findByProgramId(String programId)
	{
		// A missing response or programs list gives null; otherwise the first program whose id
		// equals programId is returned, or null if none matches.
		if (response != null && response.programs != null)
			for (EpgProgram program : response.programs)
			{
				if (program.getId().equals(programId))
				{
					return program;
				}
			}
		return null;
	}

	public final static class ProgramsListRequest
	{
		@SerializedName(value = "apikey")
		private String apiKey;

		@SerializedName(value = "ids")
		private List<String> ids;

		@SerializedName(value = "from")
		private String from;

		public final String getApiKey()
		{
			return apiKey;
		}

		public final List<String> getIds()
		{
			return ids == null ? new ArrayList<>() : ids;
		}

		public final String getFrom()
		{
			return from;
		}
	}

	public final static class ProgramsListResponse
	{
		@SerializedName(value = "programs")
		private List<EpgProgram> programs;

		public final List<EpgProgram> getPrograms()
		{
			return programs == null ? new ArrayList<>() : programs;
		}
	}
}
