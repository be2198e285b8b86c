package mobi.zennotix.android.medialaan.stievie.views.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.views.carousel.transformer.AlternateItemTransformer;
import mobi.zennotix.android.medialaan.stievie.views.carousel.transformer.ScaleItemTransformer;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ItemTransformers;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The layout manager and item transformer are fixed here. Both setters throw, so internal code
 * goes through super and casts to CarouselLayoutManager without a check.
 */
public class CarouselRecyclerView extends ItemTransformers {

	/**
	 * This is false, not true, during the superclass constructor because field initializers have
	 * not run yet. Any requestLayout() made then does not trigger the initial notification.
	 */
	private boolean pendingInitialScroll = true;
	private int orientation;
	/**
	 * Stays null until the first addListener(). Every notification path checks for null first.
	 */
	public List<CarouselListener> listeners;

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Only the idle state triggers a position notification, posted with no delay.
			if (newState == RecyclerView.SCROLL_STATE_IDLE)
				postNotify(false);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}

	};

	public CarouselRecyclerView(Context context) {
		this(context, null);
	}

	public CarouselRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CarouselRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The orientation defaults to HORIZONTAL.
		TypedArray attr = context.obtainStyledAttributes(attrs, be.stievie.R.styleable.OrientationView);
		orientation = attr.getInteger(be.stievie.R.styleable.OrientationView_android_orientation, LinearLayout.HORIZONTAL);
		attr.recycle();

		// make sure we have a layout manager
		CarouselLayoutManager layoutManager = new CarouselLayoutManager();
		layoutManager.setOrientation(orientation);
		boolean circular = isCircular();
		// The layout manager is only touched when isCircular() differs from its current value.
		if (circular != layoutManager.circular) {
			layoutManager.circular = circular;
			layoutManager.requestLayout();
		}
		super.setLayoutManager(layoutManager);

		setHasFixedSize(true);

		// make sure we use the default item transformer or the one set by the user
		ItemTransformer transformer = getItemTransformer();
		// getItemTransformer() is overridable and is called during construction. A null result
		// keeps the superclass transformer.
		if (transformer != null) {
			super.setItemTransformer(transformer);
		}

		addOnScrollListener(scrollListener);
		new SingleItemSnapHelper().attachToRecyclerView(this);
	}

	@Override
	public void removeViewAt(int index) {
		// only remove indexes that still have a child
		View child = getChildAt(index);
		if (child != null) super.removeViewAt(index);
	}

	public ItemTransformer getItemTransformer() {
		return new ScaleItemTransformer();
	}

	@Override
	public void setLayoutManager(RecyclerView.LayoutManager layout) {
		throw new IllegalArgumentException("you cannot set a custom LayoutManager for CarouselRecyclerView");
	}

	@Override
	public void setItemTransformer(ItemTransformer transformer) {
		throw new IllegalArgumentException("you cannot set a custom ItemTransformer for CarouselRecyclerView");
	}

	/**
	 * Sets the orientation of this view.
	 * <p/>
	 * Should be one of LinearLayout.VERTICAL, LinearLayout.HORIZONTAL.
	 *
	 * @param orientation one of LinearLayout.VERTICAL, LinearLayout.HORIZONTAL
	 * @see {@link LinearLayout#setOrientation(int)}
	 */
	public void setOrientation(int orientation) {
		// Any other value throws, so the layout manager only ever receives these two.
		if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
			throw new IllegalArgumentException("orientation should be one of HORIZONTAL or VERTICAL");
		}
		if (orientation != this.orientation) {
			this.orientation = orientation;
			CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
			layoutManager.setOrientation(orientation);
		}
	}

	/**
	 * Change the current position of the carousel to the given position, applying smooth scrolling.
	 * <p/>
	 * This is an asynchronous operation.
	 *
	 * @param position the position to go to (0-based)
	 */
	public void setCurrentPosition(int position) {
		goToPosition(position, true);
	}

	/**
	 * Negative positions are ignored completely: no scroll and no notification. Listeners get the
	 * requested position in a separate post per listener, not the position the scroll settles on.
	 */
	final public void goToPosition(final int position, boolean animated) {
		if (position >= 0) {
			if (animated) {
				smoothScrollToPosition(position);
			} else {
				scrollToPosition(position);
			}
			if (listeners != null) {
				for (CarouselListener listener : listeners) {
					post(() -> notifyListener(listener, position));
				}
			}
		}
	}

	private void notifyListener(CarouselListener listener, int position) {
		listener.onPositionSelected(CarouselRecyclerView.this, position);
	}

	/**
	 * Get the position of the current item
	 *
	 * @return the position, if it can be determined, -1 otherwise
	 */
	public int getCurrentPosition() {
		CarouselLayoutManager layoutManager = (CarouselLayoutManager) getLayoutManager();
		View centerView = layoutManager.findOneVisibleChild(0, layoutManager.getChildCount(), true, false);
		// Returns -1 when no item view is found, for example with an empty adapter.
		if (centerView == null) return -1;
		return layoutManager.getPosition(centerView);
	}

	public final void useAlternateTransformer() {
		super.setItemTransformer(new AlternateItemTransformer());
	}

	public final void useScaleTransformer() {
		super.setItemTransformer(new ScaleItemTransformer());
	}

	public final void addListener(CarouselListener listener) {
		if (listeners == null) listeners = new ArrayList<>();
		listeners.add(listener);
	}

	public final void clearListeners() {
		if (listeners != null) listeners.clear();
	}

	@Override
	public final void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (listeners != null) {
			for (CarouselListener listener : listeners) {
				listener.onScrollStateChanged(this, state);
			}
		}
	}

	private void postNotify(boolean initialLaunch) {
		if (listeners != null) {
			// The first notification waits 500 ms. Later ones still go through post, so they run
			// after the current message. Nothing is posted if no listener exists at this moment.
			postDelayed(this::notifyCurrentPosition, initialLaunch ? 500 : 0);
		}
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		// Fires at most once per instance: the first layout request made while children exist.
		if (pendingInitialScroll) {
			if (getChildCount() > 0) {
				pendingInitialScroll = false;
				postNotify(true);
			}
		}
	}

	private void notifyCurrentPosition() {
		int currentPosition = getCurrentPosition();
		if (currentPosition != -1) {
			for (CarouselListener listener : listeners) {
				listener.onPositionSelected(this, currentPosition);
			}
		}
	}

	/**
	 * Subclasses may override this; the constructor reads it once.
	 */
	public boolean isCircular() {
		return true;
	}

	public interface CarouselListener {

		/**
		 * Called when the state of the carousel has changed.
		 *
		 * @param recyclerView the carousel that sent this event
		 * @param state        the new state
		 */
		void onScrollStateChanged(CarouselRecyclerView recyclerView, int state);

		/**
		 * Called when a new item has been selected.
		 *
		 * @param recyclerView    the carousel that sent this event
		 * @param currentPosition the current position
		 */
		void onPositionSelected(CarouselRecyclerView recyclerView, int currentPosition);

	}

	public static class NoOpCarouselListener implements CarouselListener {

		@Override
		public void onScrollStateChanged(CarouselRecyclerView recyclerView, int state) {
			// intentionally empty
		}

		@Override
		public void onPositionSelected(CarouselRecyclerView recyclerView, int currentPosition) {
			// intentionally empty
		}
	}

}
