/*
 * Phone variant of the channel fragment that passes shared scroll positions to its recycler view
 * and lets a host attach a scroll listener to it. Positions and listeners can arrive before the
 * view exists, so the last pending position and the listener are kept in fields. onViewCreated
 * applies them, and onDestroyView unhooks the listener.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.channel;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.listener.ScrollListenerHost;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.listener.ScrollPositionListener;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.model.ScrollPosition;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;

public final class PhoneChannelFragment extends BaseChannelFragment implements ScrollPositionListener, ScrollListenerHost {

    private ScrollPositionListener scrollListener;
    private ScrollPosition pendingPosition;

    public static BaseChannelFragment newInstance(final Channel channel, @Nullable final BroadcastSlot initialScrollPosition) {
        final BaseChannelFragment fragment = new PhoneChannelFragment();
        return putArguments(fragment, channel, initialScrollPosition);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A position that came while recyclerView was null is applied once and then cleared. Only
        // the latest such position is kept.
        if (pendingPosition != null) {
            recyclerView.onScrollPositionChanged(pendingPosition);
            pendingPosition = null;
        }

        if (scrollListener != null) {
            recyclerView.addScrollListener(scrollListener);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The listener is removed and forgotten here, so a recreated view gets none unless
        // addScrollListener is called again.
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeScrollListener(scrollListener);
            scrollListener = null;
        }
    }

    /* ScrollPositionListener */

    @Override
    public final void onScrollPositionChanged(ScrollPosition position) {
        if (recyclerView != null) {
            recyclerView.onScrollPositionChanged(position);
        } else {
            pendingPosition = position;
        }
    }

    /* ScrollListenerHost */

    @Override
    public final void addScrollListener(ScrollPositionListener listener) {
        if (recyclerView != null) {
            recyclerView.addScrollListener(listener);
        }
        // Kept even when the view does not exist yet, so onViewCreated can attach it later.
        scrollListener = listener;
    }

    @Override
    public final void removeScrollListener(ScrollPositionListener listener) {
        if (recyclerView != null) {
            recyclerView.removeScrollListener(listener);
        }
        // Clears the stored listener whichever listener was passed in.
        this.scrollListener = null;
    }
}
