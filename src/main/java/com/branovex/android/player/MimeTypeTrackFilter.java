/*
 * Optional filter keyed on MIME type; when nothing matches, matching continues with the previous
 * candidates.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.TrackInfo;

final class MimeTypeTrackFilter implements TrackFilter.Filter<TrackInfo>{
	@Override
	public Object getKey(TrackInfo track) {
		return track.mimeType;
	}

	@Override
	public boolean isRequired() {
		return false;
	}
}
