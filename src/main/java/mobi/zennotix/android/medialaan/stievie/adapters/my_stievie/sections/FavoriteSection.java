/*
 * Builds the favorites block of rows: a header, a PVR row for users with PVR, the visible
 * favorites, one shared show-more/less row when the list overflows or is expanded, and an
 * empty-state row. User flags are read once at construction; favorites and showEmptyState are
 * mutable, so updateOffsets must be rerun after changing them.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

public final class FavoriteSection implements ShowAllOrLessListener {

	public final    List<FavoriteItem> favorites;
	private final   boolean            hasPvr;
	private final   boolean            hasSubscription;
	private final   int                maxVisible;
	public          boolean            showAll;
	public          boolean            showEmptyState;
	// Row boundaries: first PVR row, first favorite, show-more/less row, empty row, end of section
	public final    int[]              offsets = new int[]{0, 0, 0, 0, 0, 0};

	public FavoriteSection(int maxVisible) {
		GigyaUser currentUser = UserRepository.getInstance().getUser();
		this.hasPvr = currentUser != null && currentUser.hasPvr();
		this.hasSubscription = currentUser != null && currentUser.hasPremiumSubscription();
		this.favorites = new ArrayList<>();
		// The PVR row counts toward the limit, e.g. maxVisible 4 with PVR leaves room for 3
		// favorites.
		this.maxVisible = maxVisible - (hasPvr ? 1 : 0);
		this.showAll = false;
		updateOffsets();
	}

	@Override
	public final void showAll() {
		this.showAll = true;
		updateOffsets();
	}

	@Override
	public final void showLess() {
		this.showAll = false;
		updateOffsets();
	}

	public final int getFavoriteCount() {
		return favorites != null ? favorites.size() : 0;
	}

	public final List<Object> getItems() {
		List<Object> items = new ArrayList<>();
		items.add("HEADER_FAVORITE");
		if (hasPvr) {
			items.add("LISTITEM_PVR");
		}
		int count = getVisibleCount();
		for (int i = 0; i < count; i++) {
			items.add(favorites.get(i));
		}
		if (shouldShowMore() || showAll) {
			items.add("SHOW_MORE_LESS_FAVORITE");
		}
		if (showEmptyState && getFavoriteCount() == 0) {
			items.add("EMPTY_FAVORITE");
		}
		return items;
	}

	public final void updateOffsets() {
		// A list that no longer overflows cannot stay expanded.
		if (showAll && !isOverflowing()) {
			this.showAll = false;
		}
		// At most one of the show-more and show-less slots is 1, matching the single
		// SHOW_MORE_LESS_FAVORITE key. Example with PVR, room for 3 favorites, 5 favorites,
		// collapsed: offsets 1, 2, 5, 6, 6, 6.
		this.offsets[0] = 1;
		this.offsets[1] = this.offsets[0] + (hasPvr ? 1 : 0);
		this.offsets[2] = this.offsets[1] + getVisibleCount();
		this.offsets[3] = this.offsets[2] + (shouldShowMore() ? 1 : 0);
		this.offsets[4] = this.offsets[3] + (showAll ? 1 : 0);
		this.offsets[5] = this.offsets[4] + (showEmptyState && getFavoriteCount() == 0 ? 1 : 0);
	}

	public final boolean shouldShowMore() {
		return !showAll && isOverflowing();
	}

	private boolean isOverflowing() {
		return getFavoriteCount() > this.maxVisible;
	}

	private int getVisibleCount() {
		if (!isOverflowing()) {
			return getFavoriteCount();
		}
		return !showAll ? this.maxVisible : getFavoriteCount();
	}
}
