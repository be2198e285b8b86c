package mobi.zennotix.android.medialaan.stievie.views.carousel;

import mobi.zennotix.android.medialaan.stievie.views.recyclerview.RecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.TargetSnapHelper;

/**
 * A {@link TargetSnapHelper} implementation which helps the {@link CarouselRecyclerView} snap on a
 * single item at the time.
 * <p/>
 * Note:
 * <p/>
 * The current implementation only snaps in 1 direction per fling.
 */
public final class SingleItemSnapHelper extends TargetSnapHelper {

	/*
		 * Force a snap per fling
		 */
	@Override
	public int findTargetSnapPosition(RecyclerView.g layoutManager, int velocityX, int velocityY) {
		// Any other layout manager throws, even a subclass of the expected type's parent.
		if (!(layoutManager instanceof CarouselLayoutManager)) {
			throw new IllegalArgumentException("SingleItemSwipeSnapHelper only works with a CarouselLayoutManager!");
		}
		CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) layoutManager;
		// Uses velocityX when c() returns true, else velocityY.
		velocityX = (carouselLayoutManager.c()) ? velocityX : velocityY;
		// Negative velocity returns f(); zero or positive returns g().
		if (velocityX < 0) {
			return carouselLayoutManager.f();
		} else {
			return carouselLayoutManager.g();
		}
	}

}
