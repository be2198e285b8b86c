/*
 * Optional audio track filter keyed on the codecs value, so a codec mismatch keeps the earlier
 * candidates.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.AudioTrack;

final class AudioCodecsTrackFilter implements TrackFilter.Filter<AudioTrack>{
	@Override
	public Object getKey(AudioTrack track) {
		return track.codecs;
	}

	@Override
	public boolean isRequired() {
		return false;
	}
	
}
