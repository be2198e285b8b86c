/*
 * A horizontal strip of channel icons kept in step with a ViewPager in both directions. Snapping
 * an icon through EdgeSnapHelper, or clicking one, moves the pager to that icon's position minus
 * one. In the other direction, pager scrolling scrolls the strip so the matching icon follows the
 * page offset, and marks that icon highlighted once a page settles. A scroll offset saved on one
 * orientation change is restored on the next, unless pager scrolling discards it first.
 * setViewPager must be called before any snap or click arrives, since both read the pager.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.viewpager.widget.ViewPager;

import mobi.zennotix.android.medialaan.stievie.adapters.epg.EpgChannelIconAdapter;
import mobi.zennotix.android.medialaan.stievie.ui.snap.EdgeSnapHelper;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ViewDecorators;

public class ChannelIconCarousel extends ViewDecorators implements EdgeSnapHelper.SnapListener, EpgChannelIconView.ChannelIconClickListener {
    private ViewPager viewPager;
    private final OrientationHelper orientationHelper;

    private final LinearLayoutManager layoutManager;
    private final EdgeSnapHelper channelSelector;
    private final EpgChannelIconHighlighter iconTransformer;
    private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * -1 means nothing is stored. Any other value is the horizontal scroll offset captured on an
     * orientation change.
     */
    private int pendingScrollOffset = -1;


    @SuppressWarnings("WeakerAccess")
    public ChannelIconCarousel(Context context) {
        this(context, null);
    }

    public ChannelIconCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelIconCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        channelSelector = new EdgeSnapHelper();
        channelSelector.listener = this;
        channelSelector.attachToRecyclerView(this);

        orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        iconTransformer = new EpgChannelIconHighlighter();
        setItemTransformer(iconTransformer);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // on an orientation change either restore the stored scroll offset after the layout pass or store the current one
        if (lastOrientation != newConfig.orientation) {
            if (pendingScrollOffset != -1) {
                post(this::restoreScrollOffset);
            } else {
                pendingScrollOffset = computeHorizontalScrollOffset();
            }

            lastOrientation = newConfig.orientation;
        }
    }

    private void restoreScrollOffset() {
        final int curScrollX = computeHorizontalScrollOffset();
        // The strip scrolls by the difference between the stored and current offsets. A stored 300
        // against a current 120 moves it 180 px, after which the stored value is cleared.
        scrollBy(pendingScrollOffset - curScrollX, 0);
        pendingScrollOffset = -1;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Any adapter that is not an EpgChannelIconAdapter, null included, is ignored, and the
        // current adapter stays in place.
        if (adapter instanceof EpgChannelIconAdapter) {
            super.setAdapter(adapter);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // A null pager only clears the reference; no listener is registered.
        if (this.viewPager != null) {
            this.viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public final void onSnapped(View view) {
        if (view != null && view instanceof EpgChannelIconView) {
            // Icon positions sit one ahead of pager pages, so icon 5 maps to page 4. The page
            // changes without animation.
            int pos = ((EpgChannelIconView) view).getPosition() - 1;
            if (pos != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(pos, false);
            }
        }
    }

    @Override
    public final void onPositionClicked(int position) {
        // This uses the same one-off mapping as onSnapped, but a click animates the page change.
        // Clicking the current page's icon does nothing.
        int pos = position - 1;
        if (pos != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(pos, true);
        }
    }

    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // set the selected view as "highlighted"
            float realOffset = position + 1 + positionOffset;
            // Any pager movement drops a stored orientation offset, so the next orientation change
            // stores a fresh offset instead of restoring the old one.
            pendingScrollOffset = -1;

            // Truncation picks the icon for the page being left. Page 2 scrolled halfway gives
            // realOffset 3.5 and icon position 3.
            int offset = (int) realOffset;
            View realSelectedView = null;
            // Only attached children are scanned, so an off-screen icon causes no scroll. If
            // several children match, the last one wins.
            for (int pos = 0; pos < layoutManager.getChildCount(); ) {
                View child = layoutManager.getChildAt(pos);
                if (layoutManager.getPosition(child) == offset) {
                    realSelectedView = child;
                }
                pos++;
            }

            if (realSelectedView != null) {
                int currentLeft = realSelectedView.getLeft();
                int width = realSelectedView.getMeasuredWidth();
                // The target left edge is the strip's center, minus half the icon, minus the
                // fraction of its width already scrolled. With strip 1000, icon 200, fraction 0.5
                // and left 500, the target is 300 and the strip scrolls by 200. Both halves use
                // integer division.
                int viewToLeftBounds = (int) (currentLeft - (getMeasuredWidth() / 2 - width / 2 - width * (realOffset - offset)));
                scrollBy(viewToLeftBounds, 0);

                // The highlight moves, and a layout is requested to apply it, only when the page
                // has fully settled with no fractional offset.
                if (realOffset % 1F == 0F) {
                    iconTransformer.highlightedPosition = offset;
                    requestLayout();
                }
            }
        }
    };
}
