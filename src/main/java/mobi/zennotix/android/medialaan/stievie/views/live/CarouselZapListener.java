/*
 * Tracks which carousel position is selected, logs an analytics event for each change, and flips
 * the user-visible hint of the fragments held at the old and new positions. Both callbacks also
 * forward the event to every child view of the carousel that is currently laid out and implements
 * the listener interface, so the item views see the same events. fullscreen is read only to tag
 * the analytics event.
 */
package mobi.zennotix.android.medialaan.stievie.views.live;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import mobi.zennotix.android.medialaan.stievie.adapters.fragment.FragmentRecyclerAdapter;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;

/**
 * Meant to be added to a {@link CarouselRecyclerView} to make it aware of the currently active
 * position on the RecyclerView.
 */
public final class CarouselZapListener extends CarouselRecyclerView.NoOpCarouselListener {
    /**
     * Only affects the "fullscreen" value logged with each zap event.
     */
    public boolean fullscreen;

    /**
     * -1 means nothing is selected yet, so the first selection at any position of 0 or more logs
     * "forward", and hiding position -1 finds no fragment.
     */
    public int currentPosition = -1;

    @Override
    public void onScrollStateChanged(CarouselRecyclerView parent, int newState) {
        // Forward scroll events to all children
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof CarouselRecyclerView.CarouselListener) {
                ((CarouselRecyclerView.CarouselListener) child).onScrollStateChanged(parent, newState);
            }
        }
    }

    @Override
    public void onPositionSelected(CarouselRecyclerView parent, int position) {
        if (position != currentPosition) {
            Context context = parent.getContext();

            // For example, a move from 3 to 2 is backward and a move from -1 to 0 is forward; an
            // equal position never gets here.
            boolean forward = position > currentPosition;

            Bundle bundle = new Bundle();
            bundle.putString("fullscreen", fullscreen ? "yes" : "no");
            bundle.putString("direction", forward ? "forward" : "backward");

            FirebaseAnalyticsHelper.logEvent(context, "carousel_zap", bundle);

            // notify the fragments
            setFragmentVisible(parent, currentPosition, false);
            // The old fragment is hidden before currentPosition is overwritten, and the new one is
            // shown after, so the two calls target different positions.
            currentPosition = position;
            setFragmentVisible(parent, currentPosition, true);
        }

        // Forward scroll events to all children
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof CarouselRecyclerView.CarouselListener) {
                ((CarouselRecyclerView.CarouselListener) child).onPositionSelected(parent, position);
            }
        }
    }

    private static void setFragmentVisible(CarouselRecyclerView parent, int position, boolean visible) {
        Fragment fragment = getFragment(parent, position);
        // Skips the setter when the hint already matches, so the fragment is not notified twice of
        // the same state.
        if (fragment != null && fragment.getUserVisibleHint() != visible) {
            fragment.setUserVisibleHint(visible);
        }
    }

    private static Fragment getFragment(CarouselRecyclerView parent, int position) {
        // Yields null for negative positions or when no holder is laid out for that position; the
        // cast expects this carousel's adapter to use FragmentViewHolder.
        FragmentRecyclerAdapter.FragmentViewHolder vh = position >= 0
            ? (FragmentRecyclerAdapter.FragmentViewHolder) parent.findViewHolderForAdapterPosition(position)
            : null;
        return vh != null ? vh.fragment : null;
    }
}
