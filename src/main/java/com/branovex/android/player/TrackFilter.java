/*
 * Picks one track from a list by matching it against a reference track through an ordered list of
 * key filters.
 */
package com.branovex.android.player;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.TrackInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class TrackFilter {
    /**
     * Takes the first track as the result, then narrows a copy of the list filter by filter. A
     * filter whose key on the fallback track is null is skipped; otherwise tracks with a different
     * or null key are dropped. If any remain, the first becomes the result; if none remain, a
     * required filter returns null and an optional one restores the previous candidates. Example:
     * tracks [en, de], fallback de, a language filter then a MIME filter. The language filter
     * leaves [de]; if no track has the fallback's MIME type, [de] is restored and de is returned.
     */
    static <T extends BaseTrack>T findMatch(final List<TrackFilter.Filter<T>> filters, final List<T> tracks, final T fallbackTrack) {
    	T result = null;
    	// An empty track list returns null without consulting any filter.
    	if (tracks.size() != 0) {
    		result = tracks.isEmpty() ? null : tracks.get(0);
    		// Works on a copy, so removals never touch the caller's list.
    		List<T> tempTracks = new LinkedList<T>(tracks);
    		for (final Filter<T> filter : filters) {
    			final Object key = filter.getKey(fallbackTrack);
    			if (key != null) {
    				// keep the candidates from before this filter in case it removes all of them
    				final List<T> previousTracks = new LinkedList<T>(tempTracks);
    				final Iterator<T> trackiterator = tempTracks.iterator();
    				while (trackiterator.hasNext()) {
    					final T track = trackiterator.next();
    					final Object trackKey = filter.getKey(track);
    					if(trackKey == null||!key.equals(trackKey)) {
    						trackiterator.remove();
    					}
    				}
    				if(tempTracks.size() > 0) {
    					result = tempTracks.get(0);
    				}else if (filter.isRequired()) {
    					return null;
    				} else {
    					tempTracks = previousTracks;
    				}
    			}
    		}
    	}
    	return result;
    }
	/**
	 * A null key on the reference track disables the filter; isRequired decides whether an empty
	 * match ends the search with null.
	 */
	static abstract interface Filter <T extends BaseTrack> {
		abstract Object getKey(T track);
		
		abstract boolean isRequired();
	}

	/**
	 * Optional filters for the fallback track: a mismatch keeps the earlier candidates.
	 */
	static final class AudioMimeTypeFilter implements Filter<AudioTrack> {
		@Override
		public Object getKey(AudioTrack track) {
			return track.mimeType;
		}

		@Override
		public boolean isRequired() {
			return false;
		}
	}

	static final class AudioLabelFilter implements Filter<AudioTrack> {
		@Override
		public Object getKey(AudioTrack track) {
			return track.title;
		}

		@Override
		public boolean isRequired() {
			return false;
		}
	}

	static final class TextMimeTypeFilter implements Filter<TrackInfo> {
		@Override
		public Object getKey(TrackInfo track) {
			return track.mimeType;
		}

		@Override
		public boolean isRequired() {
			return false;
		}
	}

	static final class TextRoleFilter implements Filter<TrackInfo> {
		@Override
		public Object getKey(TrackInfo track) {
			return track.role;
		}

		@Override
		public boolean isRequired() {
			return false;
		}
	}

	static final class TextLabelFilter implements Filter<TrackInfo> {
		@Override
		public Object getKey(TrackInfo track) {
			return track.name;
		}

		@Override
		public boolean isRequired() {
			return false;
		}
	}
}
