/*
 * Optional audio track filter keyed on language, so an unmatched language leaves the earlier
 * candidates in place.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.AudioTrack;

final class AudioLanguageTrackFilter implements TrackFilter.Filter<AudioTrack>{
	@Override
	public Object getKey(AudioTrack track) {
		return track.language;
	}

	@Override
	public boolean isRequired() {
		return false;
	}
	
}
