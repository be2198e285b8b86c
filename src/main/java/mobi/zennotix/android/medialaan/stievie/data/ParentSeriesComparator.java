/*
 * Orders EpgProduction objects by the position of their parent series ID in the list given at
 * construction. Null productions come first, then productions with an empty or missing parent
 * series ID.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;

/**
 * Production comparator ordering by the position of the parent series in the given list
 */
public final class ParentSeriesComparator implements Serializable, Comparator {

	/**
	 * Stored as the same reference that was passed in, so later changes to that list change the
	 * ordering.
	 */
	private final List<String> seriesOrder;

	public ParentSeriesComparator(List<String> seriesOrder) {
		this.seriesOrder = seriesOrder;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		EpgProduction left = (EpgProduction) o1;
		EpgProduction right = (EpgProduction) o2;

		// sanity check
		if (left == null && right == null) {
			return 0;
		} else if (left == null) {
			return -1;
		} else if (right == null) {
			return 1;
		}

		if (TextUtils.isEmpty(left.getParentSeriesOID()) && TextUtils.isEmpty(right.getParentSeriesOID())) {
			return 0;
		} else if (TextUtils.isEmpty(left.getParentSeriesOID())) {
			return -1;
		} else if (TextUtils.isEmpty(right.getParentSeriesOID())) {
			return 1;
		}

		String leftParentSeries = left.getParentSeriesOID();
		String rightParentSeries = right.getParentSeriesOID();

		// indexOf returns -1 for an ID not in seriesOrder, so unknown series sort before all
		// listed ones. For example, with the order [a, b], a ranks 0, b ranks 1 and c ranks -1.
		int leftSort = seriesOrder.indexOf(leftParentSeries);
		int rightSort = seriesOrder.indexOf(rightParentSeries);

		return Integer.valueOf(leftSort).compareTo(rightSort);
	}
}
