/*
 * Optional filter keyed on the format value; a mismatch keeps the earlier candidates.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.TrackInfo;

final class FormatTrackFilter implements TrackFilter.Filter<TrackInfo>{
	@Override
	public Object getKey(TrackInfo track) {
		return track.format;
	}

	@Override
	public boolean isRequired() {
		return false;
	}
}
