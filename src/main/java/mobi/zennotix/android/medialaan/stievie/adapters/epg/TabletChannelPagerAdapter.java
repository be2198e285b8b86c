/*
 * Tablet variant of the channel pager: it creates a TabletChannelFragment for each channel and
 * broadcast slot and leaves binding, counting and paging to ChannelPagerAdapter.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.channel.BaseChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.channel.TabletChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;

public final class TabletChannelPagerAdapter extends ChannelPagerAdapter {

    public TabletChannelPagerAdapter(final Context context, final FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    /**
     * The only behaviour this class changes; each page is built from its channel and the current
     * slot.
     */
    @Override
    protected BaseChannelFragment createFragment(Channel channel, BroadcastSlot slot) {
        return TabletChannelFragment.newInstance(channel, slot);
    }
}
