package mobi.zennotix.android.medialaan.stievie.adapters.live;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;

import d.d.a.c_2;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.adapters.fragment.ObjectFragmentAdapter;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveChannelFragment;

public final class LiveChannelAdapter extends ObjectFragmentAdapter<LiveChannel> implements LiveChannelFragment.ChannelClickListener {
    /**
     * Starts at FALSE. Fragments receive the value from d() when they are created.
     */
    public final d.i.a_2<Boolean> visibleSubject = d.i.a_2.b(Boolean.FALSE);
    public LiveChannelFragment.ChannelClickListener listener;
    public boolean ignoreVisibility;
    public String sourceId;

    public LiveChannelAdapter(h fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public long getStableIdFor(int position, LiveChannel item) {
        // Requires a non-null item. Equal channels get the same id and therefore the same fragment
        // tag.
        return item.hashCode();
    }

    @Override
    public Fragment createItemFragment(LiveChannel item) {
        return LiveChannelFragment.newInstance(item, this, visibleSubject.d(), ignoreVisibility, sourceId);
    }

    public void markVisible() {
        // While ignoreVisibility is set, visibility changes are not published.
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
        Object has = this.visibleSubject.c.a;

        // Returns null when the subject holds no value, or when it has completed or failed.
        return (Boolean) (has != null && !c_2.c(has) && !c_2.b(has) ? c_2.d(has) : null);
    }

    public d.c_2<Integer> observeChannelIndex(LiveChannel findChannel) {
        return d.c_2.a((Object) items).d((channels) -> findChannelIndex(findChannel, (List<LiveChannel>) channels));
    }

    private static Integer findChannelIndex(LiveChannel channel, List<LiveChannel> channels) {
        if (!CollectionUtils.isEmpty(channels)) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).equals(channel)) {
                    return i;
                }
            }
        }

        // An empty list or a channel that is not present both end in this exception.
        throw new IllegalStateException("channel not found");
    }

    @Override
    public void onChannelSelected(Context context, LiveChannel channel) {
        // A local copy keeps the null check and the call on the same reference.
        LiveChannelFragment.ChannelClickListener listener = this.listener;
        if (listener != null) {
            listener.onChannelSelected(context, channel);
        }
    }
}
