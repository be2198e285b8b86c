/*
 * Keeps a pinned copy of the current section header above a grid list. On each scroll it maps the
 * first visible item through the adapter's positions list to the header position of its section.
 * When that header changes, it inflates and binds a fresh header view into the container. It fades
 * the container's children out as the next section header approaches and back in on upward
 * scrolls. currentHeaderPosition and stickyView carry state between callbacks.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ActionHeaderViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ChannelHeaderViewHolder;

public final class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {
    private final GridLayoutManager layoutManager;
    private final MyStievieAdapter adapter;
    private final FrameLayout headerContainer;
    /**
     * -1 means no header is pinned, so the next computed header position always differs and a
     * header is built.
     */
    private int currentHeaderPosition = -1;
    /**
     * The in-list header view for the pinned section; its alpha is restored when scrolling up.
     */
    private View stickyView = null;

    public StickyHeaderScrollListener(GridLayoutManager layoutManager, MyStievieAdapter adapter, FrameLayout headerContainer) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.headerContainer = headerContainer;
    }

    @Override
    public final void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int first = this.layoutManager.findFirstVisibleItemPosition();

        // We need the top row view
        View topView = this.layoutManager.findViewByPosition(first);
        View headerView = null;
        int nextPosition = 0;

        // The neighbour checked is the next item in the direction of travel: below when scrolling
        // down or idle, above when scrolling up.
        if (dy >= 0) {
            nextPosition = first + 1;
        } else {
            nextPosition = first - 1;
        }

        // Also the next view, for checking when to change the sticky header visibility
        View nextView = this.layoutManager.findViewByPosition(nextPosition);
        List<Integer> positions = this.adapter.positions;
        int newHeaderPosition = 0;

        // Find the header position of the section that contains 'first'
        if (first >= positions.get(0)) {
            boolean found = false;
            if (adapter.recommendationSections != null && first < adapter.positions.get(3)) {
                int sectionPosition = 1;
                while (sectionPosition <= adapter.recommendationSections.size() && !found) {
                    if (first < adapter.positions.get(sectionPosition)) {
                        newHeaderPosition = adapter.positions.get(sectionPosition - 1);
                        found = true;
                    }
                    sectionPosition++;
                }
            }

            if (!found) {
                if (adapter.productionSections == null || first < adapter.positions.get(3)) {
                    // With no production sections, or a first item below positions[3] that matched
                    // no recommendation boundary, the header falls back to positions[4].
                    newHeaderPosition = adapter.positions.get(4);
                } else {
                    int sectionPosition = 0;
                    while (sectionPosition < adapter.productionSections.size() && !found) {
                        if (first < adapter.positions.get(sectionPosition + 4)) {
                            newHeaderPosition = adapter.positions.get(sectionPosition + 3);
                            found = true;
                        }
                        sectionPosition++;
                    }
                }
            }
        }

        // The previous header
        View previousHeaderView = this.layoutManager.findViewByPosition(newHeaderPosition);
        // A header is rebuilt only when the section changes, so inflating and binding happen once
        // per section rather than on every scroll event.
        if (newHeaderPosition != currentHeaderPosition) {
            // Create the header view of the section that contains 'first'
            if (first < adapter.positions.get(0)) {
                // Before the first section header, the generic header layout is used without
                // binding.
                headerView = adapter.inflater.inflate(R.layout.listitem_my_stievie_header, headerContainer, false);
            } else {
                boolean created = false;
                if (adapter.recommendationSections != null && first < adapter.positions.get(3)) {
                    for (int i = 0; i < adapter.recommendationSections.size() && !created; i++) {
                        if (first < adapter.positions.get(i + 1)) {
                            headerView = adapter.inflater.inflate(R.layout.listitem_my_stievie_header, headerContainer, false);
                            ActionHeaderViewHolder holder = new ActionHeaderViewHolder(headerView);
                            adapter.recommendationSections.get(i).bindViewHolder(holder, first);
                            created = true;
                        }
                    }
                }
                if (!created) {
                    if (adapter.productionSections != null && first >= adapter.positions.get(3)) {
                        for (int i = 0; i < adapter.productionSections.size() && !created; i++) {
                            if (first < adapter.positions.get(i + 4)) {
                                headerView = adapter.inflater.inflate(R.layout.listitem_my_stievie_channel_header, headerContainer, false);
                                ChannelHeaderViewHolder holder = new ChannelHeaderViewHolder(headerView, adapter.glideRequestManager);
                                adapter.productionSections.get(i).bind(holder, first);
                                created = true;
                            }
                        }
                    } else {
                        // A loading header is shown when productionSections is null, or when first
                        // is below positions[3] but no recommendation section matched.
                        headerView = adapter.inflater.inflate(R.layout.listitem_my_stievie_loading_header, headerContainer, false);
                    }
                }
            }
            headerContainer.removeAllViews();
            headerContainer.addView(headerView);
            // The header fades in only if it is not already visible.
            if (headerContainer.getVisibility() != View.VISIBLE) {
                ViewAnimations.fadeTo(headerContainer, 1f);
            }
            if (previousHeaderView != null) {
                // The in-list header is remembered only while it is laid out on screen.
                stickyView = previousHeaderView;
            }
            currentHeaderPosition = newHeaderPosition;
        }

        // If the next item is a header, use the view height to determine the scroll opacity
        if (nextView != null && dy >= 0 && adapter.isSectionHeader(nextPosition)) {
            // Hide if we can collapse it
            if (!adapter.isEmptyFavoritesPlaceholder(first) && adapter.isExpandable(first) &&
                headerContainer.getVisibility() == View.VISIBLE) {
                // For an expandable, non-placeholder row, the pinned header hides as soon as the
                // next header arrives, so the in-list header takes over.
                for (int i = 0, count = headerContainer.getChildCount(); i < count; i++) {
                    ViewAnimations.fadeTo(headerContainer.getChildAt(i), 0);
                }
            // Or hide once the top view is scrolled past half its height
            } else if (((!adapter.isExpandable(first) || adapter.isEmptyFavoritesPlaceholder(first))
                && headerContainer.getVisibility() == View.VISIBLE
                && topView.getBottom() < topView.getHeight() / 2)) {
                // Otherwise the fade waits until the top row's bottom edge passes half its height;
                // e.g. a 200 px row fades once its bottom is above 100 px.
                for (int i = 0, count = headerContainer.getChildCount(); i < count; i++) {
                    ViewAnimations.fadeTo(headerContainer.getChildAt(i), 0);
                }
            }
        }

        // At the top position, show the sticky view only while the top row is not below it
        if (first == 0 && headerContainer.getTop() >= topView.getTop()) {
            // Back at item 0 with the container not below the top row, the header is shown and the
            // reset forces a rebuild on a later scroll.
            currentHeaderPosition = -1;
            headerContainer.setVisibility(View.VISIBLE);
        } else if (first == 0 && headerContainer.getTop() < topView.getTop()) {
            // While the top row sits below the container, the pinned copy is hidden and the
            // in-list header is made fully opaque.
            headerContainer.setVisibility(View.INVISIBLE);
            if (previousHeaderView != null) {
                previousHeaderView.setAlpha(1f);
            }
        }

        // Scrolling up with no header at or next to the top, or over a placeholder or
        // non-expandable row, brings hidden pinned children back and restores the in-list header's
        // alpha.
        if (dy < 0 && ((!adapter.isSectionHeader(first) && !adapter.isSectionHeader(nextPosition)) || (adapter.isEmptyFavoritesPlaceholder(first) || !adapter.isExpandable(first)))) {
            // Show if invisible
            for (int i = 0, count = headerContainer.getChildCount(); i < count; i++) {
                if (headerContainer.getChildAt(i).getVisibility() == View.GONE || headerContainer.getChildAt(i).getVisibility() == View.INVISIBLE) {
                    ViewAnimations.fadeTo(headerContainer.getChildAt(i), 1);
                }
            }
            if (stickyView != null) {
                stickyView.setAlpha(1f);
            }
        }
    }
}
