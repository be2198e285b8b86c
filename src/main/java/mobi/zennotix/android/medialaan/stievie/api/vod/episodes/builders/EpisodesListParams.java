/*
 * Carries a program id and a season id for an episode list request. It is created through the
 * nested Builder, whose build returns the one instance its setters filled in.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.episodes.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class EpisodesListParams implements Params {

	private String programId;
	private String seasonId;

	public String getProgramId() {
		return programId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	private EpisodesListParams() {
		// private. You are obligated to use EpisodesListParams.Builder
	}

	@Override
	public void validate() {
		// programId is checked before seasonId, so when both are empty the exception names
		// programId.
		if (TextUtils.isEmpty(programId))
			throw new IllegalArgumentException("programId may not be null or empty.");
		if (TextUtils.isEmpty(seasonId))
			throw new IllegalArgumentException("seasonId may not be null or empty.");
	}

	public static class Builder implements ParamsBuilder {

		private final EpisodesListParams params;

		public Builder() {
			params = new EpisodesListParams();
		}

		public Builder setProgramId(String programId) {
			params.programId = programId;
			return this;
		}

		public Builder setSeasonId(String seasonId) {
			params.seasonId = seasonId;
			return this;
		}

		@Override
		public EpisodesListParams build() {
			return params;
		}
	}
}
