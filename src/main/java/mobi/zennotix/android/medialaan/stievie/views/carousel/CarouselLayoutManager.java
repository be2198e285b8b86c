package mobi.zennotix.android.medialaan.stievie.views.carousel;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items of a {@link CarouselRecyclerView} out in one row (or column), each centred across
 * the list, and starts with the first item (or the one scrolled to) in the middle. A circular
 * carousel continues with the first item after the last one and with the last before the first;
 * otherwise it stops when the first or the last item reaches the middle.
 */
public final class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    private int orientation = LinearLayout.HORIZONTAL;
    /**
     * Past the last item comes the first again. Call requestLayout() after changing it.
     */
    public boolean circular;
    /**
     * Index of the first child. Without circular it is the child's adapter position; with circular
     * it counts on across the ends, and wrapping it into the adapter's range gives the position.
     */
    private int firstIndex;
    private int pendingPosition = RecyclerView.NO_POSITION;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One of LinearLayout.HORIZONTAL and LinearLayout.VERTICAL.
     */
    public void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            removeAllViews();
            requestLayout();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == LinearLayout.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == LinearLayout.VERTICAL;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        firstIndex = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            firstIndex = 0;
            return;
        }

        int anchorIndex = 0;
        int anchorStart = 0;
        boolean centerAnchor = true;
        if (pendingPosition != RecyclerView.NO_POSITION) {
            anchorIndex = Math.min(pendingPosition, count - 1);
        } else if (getChildCount() > 0) {
            anchorIndex = circular ? firstIndex : Math.max(0, Math.min(firstIndex, count - 1));
            anchorStart = childStart(getChildAt(0));
            centerAnchor = false;
        }
        pendingPosition = RecyclerView.NO_POSITION;

        detachAndScrapAttachedViews(recycler);
        firstIndex = anchorIndex;
        final View anchor = addItem(recycler, anchorIndex, -1);
        if (centerAnchor) {
            anchorStart = center() - measuredSize(anchor) / 2;
        }
        layoutItem(anchor, anchorStart);
        fill(recycler);
        // Items may have gone since the last layout; bring the ends back to the middle.
        keepEndsInMiddle();
        fill(recycler);
        recycle(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return canScrollHorizontally() ? scrollBy(dx, recycler) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return canScrollVertically() ? scrollBy(dy, recycler) : 0;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        final LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ends with the item in the middle.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        final int count = getItemCount();
        final int current = centerIndex();
        int diff;
        if (circular) {
            // The shorter way round.
            diff = targetPosition - wrap(current);
            if (diff > count / 2) {
                diff -= count;
            } else if (diff < -count / 2) {
                diff += count;
            }
        } else {
            diff = targetPosition - current;
        }
        final float direction = Math.signum(diff);
        return canScrollHorizontally() ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /**
     * The adapter position of the first child that shows at least partly, or NO_POSITION.
     */
    public int findFirstVisibleItemPosition() {
        final View child = findOneVisibleChild(0, getChildCount(), false, true);
        return child != null ? getPosition(child) : RecyclerView.NO_POSITION;
    }

    /**
     * The adapter position of the last child that shows at least partly, or NO_POSITION.
     */
    public int findLastVisibleItemPosition() {
        final View child = findOneVisibleChild(getChildCount() - 1, -1, false, true);
        return child != null ? getPosition(child) : RecyclerView.NO_POSITION;
    }

    /**
     * Walks the children from fromIndex up to (not including) toIndex, in either direction, and
     * returns the first that shows completely (completelyVisible) or at all. With
     * acceptPartiallyVisible, a partly showing child is returned when none shows completely.
     */
    public View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        final int step = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += step) {
            final View child = getChildAt(i);
            final int childStart = childStart(child);
            final int childEnd = childEnd(child);
            if (childStart < end() && childEnd > start()) {
                if (!completelyVisible || (childStart >= start() && childEnd <= end())) {
                    return child;
                } else if (acceptPartiallyVisible && partiallyVisible == null) {
                    partiallyVisible = child;
                }
            }
        }
        return partiallyVisible;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        offsetChildren(-delta);
        recycle(recycler);
        fill(recycler);
        final int consumed = delta + keepEndsInMiddle();
        fill(recycler);
        recycle(recycler);
        return consumed;
    }

    /**
     * Without circular, moves the items back so that the first item does not pass the middle
     * towards the end and the last item does not pass it towards the start.
     *
     * @return how far the items were moved back, in scroll units
     */
    private int keepEndsInMiddle() {
        if (circular || getChildCount() == 0) {
            return 0;
        }
        int correction = 0;
        final View first = getChildAt(0);
        final View last = getChildAt(getChildCount() - 1);
        if (firstIndex == 0 && childCenter(first) > center()) {
            correction = childCenter(first) - center();
        } else if (firstIndex + getChildCount() - 1 == getItemCount() - 1 && childCenter(last) < center()) {
            correction = childCenter(last) - center();
        }
        offsetChildren(-correction);
        return correction;
    }

    private void fill(RecyclerView.Recycler recycler) {
        if (getChildCount() == 0) {
            return;
        }
        int lastIndex = firstIndex + getChildCount() - 1;
        int lastEnd = childEnd(getChildAt(getChildCount() - 1));
        while (lastEnd < end() && canAdd(lastIndex + 1)) {
            lastIndex++;
            final View view = addItem(recycler, lastIndex, -1);
            layoutItem(view, lastEnd);
            lastEnd = childEnd(view);
        }
        int firstStart = childStart(getChildAt(0));
        while (firstStart > start() && canAdd(firstIndex - 1)) {
            firstIndex--;
            final View view = addItem(recycler, firstIndex, 0);
            layoutItem(view, firstStart - measuredSize(view));
            firstStart = childStart(view);
        }
    }

    private void recycle(RecyclerView.Recycler recycler) {
        while (getChildCount() > 1 && childStart(getChildAt(getChildCount() - 1)) >= end()) {
            removeAndRecycleView(getChildAt(getChildCount() - 1), recycler);
        }
        while (getChildCount() > 1 && childEnd(getChildAt(0)) <= start()) {
            removeAndRecycleView(getChildAt(0), recycler);
            firstIndex++;
        }
    }

    private boolean canAdd(int index) {
        if (circular) {
            // Each item is on screen at most once.
            return getChildCount() < getItemCount();
        }
        return index >= 0 && index < getItemCount();
    }

    private View addItem(RecyclerView.Recycler recycler, int index, int childIndex) {
        final View view = recycler.getViewForPosition(wrap(index));
        if (childIndex < 0) {
            addView(view);
        } else {
            addView(view, childIndex);
        }
        measureChildWithMargins(view, 0, 0);
        return view;
    }

    private void layoutItem(View view, int start) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        final int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
        if (canScrollHorizontally()) {
            final int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
            layoutDecoratedWithMargins(view, start, top, start + width, top + height);
        } else {
            final int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
            layoutDecoratedWithMargins(view, left, start, left + width, start + height);
        }
    }

    private int wrap(int index) {
        final int count = getItemCount();
        return circular && count > 0 ? ((index % count) + count) % count : index;
    }

    /**
     * The index of the child closest to the middle.
     */
    private int centerIndex() {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final int distance = Math.abs(childCenter(getChildAt(i)) - center());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return firstIndex + best;
    }

    private void offsetChildren(int by) {
        if (canScrollHorizontally()) {
            offsetChildrenHorizontal(by);
        } else {
            offsetChildrenVertical(by);
        }
    }

    private int start() {
        return canScrollHorizontally() ? getPaddingLeft() : getPaddingTop();
    }

    private int end() {
        return canScrollHorizontally() ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
    }

    private int center() {
        return (start() + end()) / 2;
    }

    private int measuredSize(View view) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return canScrollHorizontally()
                ? getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
                : getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private int childStart(View view) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return canScrollHorizontally() ? getDecoratedLeft(view) - lp.leftMargin : getDecoratedTop(view) - lp.topMargin;
    }

    private int childEnd(View view) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return canScrollHorizontally() ? getDecoratedRight(view) + lp.rightMargin : getDecoratedBottom(view) + lp.bottomMargin;
    }

    private int childCenter(View view) {
        return (childStart(view) + childEnd(view)) / 2;
    }
}
