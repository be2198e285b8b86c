/*
 * Wraps the one id needed to request a program's details. The Builder sets the id, and build
 * returns that same instance.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.programs.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class ProgramDetailParams implements Params {

	private String id;

	public String getId() {
		return id;
	}

	private ProgramDetailParams() {
		// private. You are obligated to use ProgramDetailParams.Builder
	}

	@Override
	public void validate() {
		// Both null and an empty string fail here with the same message, while any other value
		// passes.
		if (TextUtils.isEmpty(id)) throw new IllegalArgumentException("Id may not be null or empty.");
	}

	public static class Builder implements ParamsBuilder {

		private final ProgramDetailParams params;

		public Builder() {
			params = new ProgramDetailParams();
		}

		public Builder setId(String id) {
			params.id = id;
			return this;
		}

		@Override
		public ProgramDetailParams build() {
			return params;
		}
	}
}
