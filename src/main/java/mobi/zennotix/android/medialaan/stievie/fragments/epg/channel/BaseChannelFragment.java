/*
 * Shows one channel's guide broadcasts in a recycler list, plus a second loader list that is
 * hidden once scrolling settles. Arguments carry the channel and an optional scroll slot. onCreate
 * reads the channel, and onCreateView applies the slot and wires the adapter. onAttach takes the
 * tile, cast and rating callbacks from the parent fragment only when it implements them, and
 * onDetach drops them and empties the adapter. A tile click branches on the broadcast's status:
 * aired and live broadcasts start playback, and ones not yet aired open a detail screen.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.LoadingAdapter;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.interfaces.CastHost;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgChannelRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgTileView;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration.SpacingDecoration;

public abstract class BaseChannelFragment extends BaseFragment implements EpgChannelRecyclerView.EpgChannelRecyclerViewListener, EpgTileView.EpgTileListener {

    @BindView(R.id.recyclerview)
    EpgChannelRecyclerView recyclerView;

    @BindView(R.id.recyclerview_loader)
    public RecyclerView recyclerViewLoader;

    protected Channel channel;
    public LoadingAdapter loadingAdapter;
    private ChannelAdapter channelAdapter;
    private EpgTileView.EpgTileListener tileListener;
    private CastHost castHost;
    private RatingListener playbackListener;

    /**
     * Stores the channel as a parcelable and the slot as a serializable under the keys "channel"
     * and "initialScrollPosition". A null slot is still stored under its key, so the containsKey
     * check in onCreateView is true and null is passed on to the recycler view.
     */
    protected static BaseChannelFragment putArguments(BaseChannelFragment fragment, Channel channel, BroadcastSlot initialScrollPosition) {
        Bundle args = new Bundle();
        args.putParcelable("channel", channel);
        args.putSerializable("initialScrollPosition", initialScrollPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each listener is set only when the parent fragment implements its interface. Otherwise
        // it stays null, and onTileClicked checks for null before using it.
        if (getParentFragment() instanceof EpgTileView.EpgTileListener) {
            tileListener = (EpgTileView.EpgTileListener) getParentFragment();
        }
        if (getParentFragment() instanceof CastHost) {
            castHost = (CastHost) getParentFragment();
        }
        if (getParentFragment() instanceof RatingListener) {
            playbackListener = (RatingListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        tileListener = null;
        castHost = null;
        playbackListener = null;

        // Only the items are cleared. The adapter object is kept, so getChannelAdapter returns the
        // same instance if the fragment is attached again.
        if (channelAdapter != null) {
            channelAdapter.setItems(null);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extra = this.getArguments();
        if (extra != null) {
            if (extra.containsKey("channel")) {
                this.channel = extra.getParcelable("channel");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        bindView(view);

        // getArguments() is not null-checked here; instances built through putArguments always
        // have a bundle.
        Bundle args = getArguments();
        if (args.containsKey("initialScrollPosition")) {
            final BroadcastSlot slot = (BroadcastSlot) args.get("initialScrollPosition");
            recyclerView.setInitialScrollPosition(slot);
        }

        recyclerViewLoader.setHasFixedSize(true);
        recyclerViewLoader.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(getChannelAdapter());
        recyclerView.setEpgChannelRecyclerViewListener(this);

        // One spacing decoration, sized from padding_small, is shared by both lists so they get
        // the same spacing.
        int padding = recyclerView.getResources().getDimensionPixelSize(R.dimen.padding_small);
        RecyclerView.ItemDecoration decoration = new SpacingDecoration(padding);
        recyclerView.addItemDecoration(decoration);
        recyclerViewLoader.addItemDecoration(decoration);

        return view;
    }

    /**
     * May run before the view exists. In that case the scroll slot is dropped, but the broadcasts
     * still reach the lazily created adapter and show once onCreateView attaches it.
     */
    public final void showBroadcasts(List<EpgBroadcast> broadcasts, @Nullable BroadcastSlot scrollPosition) {
        if (recyclerView != null) {
            recyclerView.setInitialScrollPosition(scrollPosition);
        }
        getChannelAdapter().setItems(broadcasts);
    }

    @Override
    public final void onTileClicked(EpgTileView view, EpgBroadcast broadcast) {
        // Only the two playback branches produce a subscription; it is handed to
        // registerSubscription so the base fragment holds it.
        Subscription disposable = null;
        switch (broadcast.getStatus()) {
            case AIRED:
                // The cast helper is null when no parent cast host was found, and it is passed to
                // PlaybackLauncher either way.
                CastHelper helper = castHost != null ? castHost.getParentCastHelper() : null;
                disposable = PlaybackLauncher.playBroadcast(view.getContext(), broadcast, helper, "epg_vod", null);
                // Aired broadcasts alone are tracked with the "epg_vod" event and notify the
                // rating listener; the live branch does neither.
                FirebaseAnalyticsHelper.trackVideoOpened(view.getContext(), "epg_vod", broadcast);
                if (playbackListener != null) {
                    playbackListener.onRatingFinished();
                }
                break;
            case LIVE:
                helper = castHost != null ? castHost.getParentCastHelper() : null;
                disposable = PlaybackLauncher.playBroadcast(view.getContext(), broadcast, helper, "epg_live", null);
                break;
            case NOT_YET_AIRED:
                // The parent's tile listener is told first, and then the detail activity is
                // started from the tile's context.
                if (tileListener != null) {
                    tileListener.onTileClicked(view, broadcast);
                }
                Context context = view.getContext();
                if (context != null) {
                    context.startActivity(DetailActivity.createIntent(context, broadcast));
                }
                break;
        }

        if (disposable != null) {
            registerSubscription(disposable);
        }
    }

    @Override
    public final void onTileBlackoutExpired(EpgTileView view, EpgBroadcast broadcast) {
        // The adapter's items are copied before removing, so its current list is not changed in
        // place. remove matches by equals and drops only the first match. The trimmed list is set
        // later through view.post, on the view's message queue.
        final List<EpgBroadcast> items = new ArrayList<>(getChannelAdapter().items);
        items.remove(broadcast);

        view.post(() -> refreshAdapter(items));
    }

    /**
     * Returns false so this fragment opts out of the base fragment's offline monitoring.
     */
    @Override
    public boolean enableOfflineMonitoring() {
        return false;
    }

    private void refreshAdapter(final List<EpgBroadcast> items) {
        getChannelAdapter().setItems(items);
    }

    /**
     * Created lazily so that showBroadcasts and onCreateView share one adapter, whichever of them
     * runs first.
     */
    private ChannelAdapter getChannelAdapter() {
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(this);
        }
        return channelAdapter;
    }

    @Override
    public final void onScrollSettled() {
        // The loader is hidden and its adapter detached only once; later settles skip this because
        // it is no longer visible.
        if (recyclerViewLoader != null && recyclerViewLoader.getVisibility() == View.VISIBLE) {
            recyclerViewLoader.setVisibility(View.GONE);
            recyclerViewLoader.setAdapter(null);
        }
    }
}
