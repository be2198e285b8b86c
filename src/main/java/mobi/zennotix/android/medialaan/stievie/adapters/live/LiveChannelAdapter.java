/*
 * Shows live channels as one fragment each, with stable ids taken from each channel's hash code.
 * Each fragment gets this adapter as its click listener, which passes clicks on to listener. Each
 * fragment also gets the shared visibility subject, which markVisible and markHidden push to
 * unless ignoreVisibility is set. markItemsChanged replaces the whole list, and
 * observeChannelIndex finds a channel's position in it.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.live;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.adapters.fragment.ObjectFragmentAdapter;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveChannelFragment;

public final class LiveChannelAdapter extends ObjectFragmentAdapter<LiveChannel> implements LiveChannelFragment.ChannelClickListener {
    /**
     * Starts at FALSE. Fragments receive the value from asObservable() when they are created.
     */
    public final rx.subjects.BehaviorSubject<Boolean> visibleSubject = rx.subjects.BehaviorSubject.create(Boolean.FALSE);
    /**
     * Receives the channel clicks passed on by this adapter; clicks are dropped while it is null.
     */
    public LiveChannelFragment.ChannelClickListener listener;
    /**
     * When set, markVisible and markHidden send nothing; this flag and sourceId are read only when
     * a fragment is created.
     */
    public boolean ignoreVisibility;
    public String sourceId;

    public LiveChannelAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public long getStableIdFor(int position, LiveChannel item) {
        // Equal hash codes give equal stable ids, and so the same fragment tag.
        return item.hashCode();
    }

    @Override
    public Fragment createItemFragment(LiveChannel item) {
        return LiveChannelFragment.newInstance(item, this, visibleSubject.asObservable(), ignoreVisibility, sourceId);
    }

    /**
     * Replaces the channels. The old pages are removed and the new ones inserted, so each channel
     * gets a fresh fragment.
     */
    public void markItemsChanged(List<LiveChannel> channels) {
        // The count is read before clearing: 3 old and 2 new channels give removed(0, 3), then
        // inserted(0, 2). The observer then drops the old fragments, and the new positions get new
        // view types.
        final int oldCount = items.size();
        items.clear();
        if (oldCount > 0) {
            notifyItemRangeRemoved(0, oldCount);
        }
        if (channels != null) {
            items.addAll(channels);
        }
        if (!items.isEmpty()) {
            notifyItemRangeInserted(0, items.size());
        }
    }

    public void markVisible() {
        if (!ignoreVisibility) {
            visibleSubject.onNext(Boolean.TRUE);
        }
    }

    public void markHidden() {
        if (!ignoreVisibility) {
            visibleSubject.onNext(Boolean.FALSE);
        }
    }

    public boolean isVisible() {
        // latest value held by the subject, unless it has completed or failed
        // Returns null when the subject holds no value, or when it has completed or failed.
        return visibleSubject.getValue();
    }

    public rx.Observable<Integer> observeChannelIndex(LiveChannel findChannel) {
        // The index is looked up in the adapter's list when a subscriber arrives, and a missing
        // channel ends the stream with an error.
        return rx.Observable.just(items).map((channels) -> findChannelIndex(findChannel, channels));
    }

    /**
     * Matches with equals and returns the first hit.
     */
    private static Integer findChannelIndex(LiveChannel channel, List<LiveChannel> channels) {
        if (!CollectionUtils.isEmpty(channels)) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).equals(channel)) {
                    return i;
                }
            }
        }

        throw new IllegalStateException("channel not found");
    }

    @Override
    public void onChannelClicked(Context context, LiveChannel channel) {
        // Reading the field once keeps the null check and the call on the same reference.
        LiveChannelFragment.ChannelClickListener listener = this.listener;
        if (listener != null) {
            listener.onChannelClicked(context, channel);
        }
    }
}
