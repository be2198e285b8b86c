/*
 * Required filter keyed on language: if no candidate has the wanted language, matching returns
 * null.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.TrackInfo;

final class LanguageTrackFilter implements TrackFilter.Filter<TrackInfo> {
	@Override
	public Object getKey(TrackInfo track) {
		return track.language;
	}

	@Override
	public boolean isRequired() {
		return true;
	}
}
