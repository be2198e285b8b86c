/*
 * Orders EpgBroadcast objects ascending by episode number. Null broadcasts sort first, then
 * broadcasts without an episode, then those with one.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import java.io.Serializable;
import java.util.Comparator;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

/**
 * Broadcast comparator by episode number
 */
public final class EpisodeNumberComparator implements Serializable, Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		EpgBroadcast left = (EpgBroadcast) o1;
		EpgBroadcast right = (EpgBroadcast) o2;

		// sanity check
		if (left == null && right == null) {
			return 0;
		} else if (left == null) {
			return -1;
		} else if (right == null) {
			return 1;
		}

		if (left.getEpisode() == null && right.getEpisode() == null) {
			return 0;
		} else if (left.getEpisode() == null) {
			return -1;
		} else if (right.getEpisode() == null) {
			return 1;
		}

		// Numbers compare numerically; for example, episode 2 against 10 gives a negative result,
		// and equal numbers give 0.
		return Integer.valueOf(left.getEpisode().getNumber()).compareTo(right.getEpisode().getNumber());
	}

}
