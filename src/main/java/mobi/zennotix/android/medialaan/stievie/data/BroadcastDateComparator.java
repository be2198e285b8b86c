/*
 * Orders EpgBroadcast objects ascending by their broadcast date, placing null broadcasts before
 * any non-null one so that lists with null entries can still be sorted.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import java.io.Serializable;
import java.util.Comparator;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

/**
 * Broadcast comparator by broadcast date
 */
public final class BroadcastDateComparator implements Serializable, Comparator {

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

		// The long dates are compared by value; for example 1000 against 2000 gives a negative
		// result, so the earlier broadcast sorts first.
		return Long.valueOf(left.getBroadcastDate()).compareTo(right.getBroadcastDate());
	}
}
