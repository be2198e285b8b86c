/*
 * Pages one fragment per entry in channels. Several pages show at once because each takes
 * 1/halfColumnCount of the width. Broadcast lists are cached in channelBroadcasts by channel index
 * and pushed to fragments both when getItem creates them and when setChannelBroadcasts arrives.
 * fragments mirrors the fragments currently instantiated, by position. bind should run before
 * pages are created, since getItem and the broadcast calls pass its listener on. setPrimaryItem
 * keeps user-visible hints true only for the primary page and its nearby neighbours.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.channel.BaseChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;

public abstract class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Half the epg_half_column_count resource: a value of 4 gives 2.0, so getPageWidth returns 0.5
     * and two pages share the width.
     */
    private final float halfColumnCount;

    public final List<BaseChannelFragment> fragments = new ArrayList<>();
    public final SparseArray<List<EpgBroadcast>> channelBroadcasts = new SparseArray<>();
    public final List<Channel> channels = new ArrayList<>();

    private String date;
    private BroadcastSlot listener;

    protected abstract BaseChannelFragment createFragment(Channel channel, BroadcastSlot listener);

    public ChannelPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        halfColumnCount = (float) context.getResources().getInteger(R.integer.epg_half_column_count) / 2f;
    }

    public void bind(String date, BroadcastSlot listener) {
        this.date = date;
        this.listener = listener;
    }

    public final void setChannelBroadcasts(Channel channel, List<EpgBroadcast> broadcasts) {
        // The channel is located with indexOf, that is by equals, and an unknown channel is
        // ignored. A null list clears the cache entry but is still forwarded to a live fragment.
        final int idx = channels.indexOf(channel);
        if (idx != -1) {
            final BaseChannelFragment fragment = getFragmentAt(idx);
            if (fragment != null) {
                fragment.showBroadcasts(broadcasts, listener);
            }
            if (broadcasts != null) {
                channelBroadcasts.put(idx, broadcasts);
            } else {
                channelBroadcasts.remove(idx);
            }
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final Object fragmentObject = super.instantiateItem(container, position);
        // Pads with nulls so position can be indexed; a slot that is already filled keeps its
        // fragment.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        if (fragmentObject != null && fragmentObject instanceof BaseChannelFragment) {
            if (fragments.get(position) == null) {
                BaseChannelFragment fragment = (BaseChannelFragment) fragmentObject;
                fragments.set(position, fragment);
            }
        }
        return fragmentObject;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        final BaseChannelFragment fragment = getFragmentAt(position);
        // The fragment is handed null broadcasts before its slot is cleared.
        if (fragment != null) {
            fragment.showBroadcasts(null, listener);
        }
        fragments.set(position, null);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        final Fragment primaryFragment = getFragmentAt(position);
        if (primaryFragment != null) {
            primaryFragment.setUserVisibleHint(true);
        }

        for (int i = 0; i < getCount(); i++) {
            final Fragment otherFragment = getFragmentAt(i);
            if (otherFragment != null && position != i) {
                // Example: with primary position 3 and halfColumnCount 2.0, positions 2, 4 and 5
                // are marked visible and every other live fragment is hidden.
                if (i >= position - 1 && i <= position + halfColumnCount) {
                    otherFragment.setUserVisibleHint(true);
                } else {
                    otherFragment.setUserVisibleHint(false);
                }
            }
        }
    }

    protected final BaseChannelFragment getFragmentAt(int position) {
        if (position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when no channels exist. Otherwise the new fragment receives the cached
        // list, which is null if none was stored for this position.
        if (channels.size() > 0) {
            final BaseChannelFragment f = createFragment(channels.get(position), listener);
            f.showBroadcasts(channelBroadcasts.get(position), listener);
            return f;
        }
        return null;
    }

    @Override
    public final int getCount() {
        return channels.size();
    }

    // Pages stay unchanged while there are no channels, otherwise they are recreated
    @Override
    public final int getItemPosition(Object object) {
        if (channels.size() == 0) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public final float getPageWidth(int position) {
        // The same fraction applies to every position, so all pages are equally wide.
        return 1f / halfColumnCount;
    }

}
