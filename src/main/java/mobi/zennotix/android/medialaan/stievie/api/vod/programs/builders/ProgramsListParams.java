/*
 * Gathers paging values, channel and program ids, and a query for a program list request. The
 * Builder writes directly into a single params object, joins id arrays with commas, stores null
 * for empty input, and returns that object from build. The params keep a link to their Builder, so
 * getBuilder allows changing, for example, the offset of an object already built.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.programs.builders;

import android.text.TextUtils;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class ProgramsListParams implements Params {

	/**
	 * limit and offset stay 0 when their setters are never called.
	 */
	private int limit;
	private int offset;
	private String channels;
    private String programIds;
	private String query;

	private final Builder builder;

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public String getChannels() {
		return channels;
	}

	public String getProgamIds() {
		return programIds;
	}

	public String getQuery() {
		return query;
	}

	public Builder getBuilder() {
		return builder;
	}

	private ProgramsListParams(Builder builder) {
		// private. You are obligated to use ProgramsListParams.Builder
		this.builder = builder;
	}

	@Override
	public void validate() {

	}

	public static class Builder implements ParamsBuilder {

		private final ProgramsListParams params;

		public Builder() {
			params = new ProgramsListParams(this);
		}

		public Builder setLimit(int limit) {
			params.limit = limit;
			return this;
		}

		public Builder setOffset(int offset) {
			params.offset = offset;
			return this;
		}

		/**
		 * The list must not be null. Channel ids are copied in list order, so channels with ids 1
		 * and 2 become "1,2".
		 */
		public Builder setChannels(List<Channel> channels) {
			String[] channelIds = new String[channels.size()];
			for (int index = 0; index < channels.size(); index++) {
				channelIds[index] = channels.get(index).getId();
			}

			return setChannels(channelIds);
		}

		public Builder setChannels(String... channels) {
			if (channels == null || channels.length == 0) {
				params.channels = null;
			} else {
				params.channels = TextUtils.join(",", channels);
			}
			return this;
		}

		/**
		 * Stores null for null or no ids, and otherwise the joined string that getProgamIds
		 * returns.
		 */
		public Builder setProgamIds(String... programIds) {
			if (programIds == null || programIds.length == 0) {
				params.programIds = null;
			} else {
				params.programIds = TextUtils.join(",", programIds);
			}
			return this;
		}

		public Builder setQuery(String query) {
			params.query = query;
			return this;
		}

		@Override
		public ProgramsListParams build() {
			return params;
		}
	}
}
