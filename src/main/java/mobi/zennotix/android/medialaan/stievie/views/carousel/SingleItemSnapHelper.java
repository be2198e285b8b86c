package mobi.zennotix.android.medialaan.stievie.views.carousel;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * A {@link LinearSnapHelper} implementation which helps the {@link CarouselRecyclerView} snap on a
 * single item at the time.
 * <p/>
 * Note:
 * <p/>
 * The current implementation only snaps in 1 direction per fling.
 */
public final class SingleItemSnapHelper extends LinearSnapHelper {

	/*
		 * Force a snap per fling
		 */
	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		// Any other layout manager throws, even a subclass of the expected type's parent.
		if (!(layoutManager instanceof CarouselLayoutManager)) {
			throw new IllegalArgumentException("SingleItemSwipeSnapHelper only works with a CarouselLayoutManager!");
		}
		CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) layoutManager;
		// Uses velocityX when canScrollHorizontally() returns true, else velocityY.
		velocityX = (carouselLayoutManager.canScrollHorizontally()) ? velocityX : velocityY;
		// Negative velocity returns the first visible position; zero or positive the last.
		if (velocityX < 0) {
			return carouselLayoutManager.findFirstVisibleItemPosition();
		} else {
			return carouselLayoutManager.findLastVisibleItemPosition();
		}
	}

}
