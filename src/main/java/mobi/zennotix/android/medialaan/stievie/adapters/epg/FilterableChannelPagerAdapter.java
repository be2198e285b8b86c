/*
 * Pages channel fragments on phones and keeps their vertical scroll in step. The page made primary
 * becomes the single scroll source: this adapter registers on it, stores each position it reports
 * and forwards it to every other page that already exists. Pages created later by getItem receive
 * the stored position at creation, and bind clears it so a new date or slot starts without a
 * forwarded position.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.listener.ScrollListenerHost;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.listener.ScrollPositionListener;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.model.ScrollPosition;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.channel.BaseChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.channel.PhoneChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;

public final class FilterableChannelPagerAdapter extends ChannelPagerAdapter implements ScrollPositionListener {

    /**
     * The page this adapter is currently registered on as a scroll listener.
     */
    private ScrollListenerHost primaryPage;
    /**
     * The last position reported by the primary page; null until the first report and again after
     * each bind.
     */
    private ScrollPosition lastScrollPosition;

    public FilterableChannelPagerAdapter(final Context context, final FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    protected BaseChannelFragment createFragment(Channel channel, BroadcastSlot slot) {
        return PhoneChannelFragment.newInstance(channel, slot);
    }

    @Override
    public void bind(String date, BroadcastSlot slot) {
        super.bind(date, slot);
        lastScrollPosition = null;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // only the primary page reports its scroll position to the other pages
        if (object != primaryPage) {
            if (primaryPage != null)
                primaryPage.removeScrollListener(this);

            if (object instanceof ScrollListenerHost) {
                primaryPage = (ScrollListenerHost) object;
                primaryPage.addScrollListener(this);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment = super.getItem(position);
        // Read once into a local so the null check and the call use the same value.
        final ScrollPosition scrollPosition = lastScrollPosition;
        if (scrollPosition != null) {

            if (fragment instanceof ScrollPositionListener)
                ((ScrollPositionListener) fragment).onScrollPositionChanged(scrollPosition);
        }

        return fragment;
    }

    @Override
    public void onScrollPositionChanged(final ScrollPosition currentScrollPosition) {
        // Stored before forwarding so that pages created afterwards in getItem start at this same
        // position.
        lastScrollPosition = currentScrollPosition;

        final int size = getCount();
        for (int i = 0; i < size; i++) {
            // Pages that have not been created yet come back null and are skipped; they get the
            // position later through getItem.
            final BaseChannelFragment fragment = getFragmentAt(i);
            if (fragment != null && fragment instanceof ScrollPositionListener) {
                ScrollPositionListener listener = (ScrollPositionListener) fragment;
                // The primary page is skipped so it is never sent back the position it just
                // reported.
                if (listener != primaryPage) {
                    listener.onScrollPositionChanged(currentScrollPosition);
                }
            }
        }
    }

}
