/*
 * Orders EpgBroadcast objects by the display date string of their start. Null broadcasts sort
 * first, then broadcasts without a start.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import java.io.Serializable;
import java.util.Comparator;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

/**
 * Broadcast comparator by start date
 */
public final class StartDateComparator implements Serializable, Comparator {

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

		if (left.getStart() == null && right.getStart() == null) {
			return 0;
		} else if (left.getStart() == null) {
			return -1;
		} else if (right.getStart() == null) {
			return 1;
		}

		// The display date strings are compared as text, character by character, and two
		// broadcasts with the same display string return 0.
		String leftStartDay = left.getStart().getDisplayDateString();
		String rightStartDay = right.getStart().getDisplayDateString();

		// Compare days
		return leftStartDay.compareTo(rightStartDay);
	}
}
