/*
 * A vertical list of EPG broadcasts that jumps to a chosen broadcast and reports where the user
 * stopped scrolling. Once a ChannelAdapter with items is set, or items are inserted, it searches
 * the adapter with a filter for a target index and tries a second search when the first yields -1.
 * It then hands the index and a pixel offset to scheduleScroll. scheduleScroll hides the list, and
 * a handler scrolls after 50 ms and fades it back in after 300 ms, then notifies the
 * EpgChannelRecyclerViewListener. When scrolling goes idle, the top visible broadcast's date and
 * offset go to the registered ScrollPositionListener. A position received through
 * onScrollPositionChanged cancels the pending initial position and scrolls to a broadcast found by
 * that timestamp.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Observable;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.rxjava.EPGClosestMatchObservable;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.listener.ScrollListenerHost;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.listener.ScrollPositionListener;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.model.Range;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.model.ScrollPosition;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.DimensionUtils;
import mobi.zennotix.android.medialaan.stievie.ui.search.FirstMatchFinder;

public class EpgChannelRecyclerView extends RecyclerView implements ScrollPositionListener, ScrollListenerHost {

    /**
     * Built during field initialisation, after the RecyclerView constructor has set the context
     * that getContext returns; the offset math and the handler both read it directly.
     */
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    /**
     * Single listener slot: addScrollListener replaces it and removeScrollListener clears it
     * whichever listener is passed.
     */
    private ScrollPositionListener scrollListener;
    private EpgChannelRecyclerViewListener epgListener;
    /**
     * Stays set until a position arrives through onScrollPositionChanged, so until then every
     * insert batch repeats the initial scroll.
     */
    private BroadcastSlot initialScrollPosition;


    public EpgChannelRecyclerView(Context context) {
        this(context, null);
    }

    public EpgChannelRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpgChannelRecyclerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter this view's own size.
        setHasFixedSize(true);

        // Item moves are applied with no animation time; the null check covers a view whose
        // animator was removed.
        if (getItemAnimator() != null) {
            getItemAnimator().setMoveDuration(0L);
        }

    }

    public void setInitialScrollPosition(BroadcastSlot initialScrollPosition) {
        this.initialScrollPosition = initialScrollPosition;
    }

    /**
     * Moves the data observer from the old adapter to the new one, so only the current adapter
     * triggers initial scrolls. Items already present never produce an insert callback, so in that
     * case the initial scroll is posted directly.
     */
    public void setAdapter(mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);

            if (adapter.getItemCount() > 0) {
                post(this::scrollToInitialPosition);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Blocks the generic overload so every adapter goes through the typed method and gets the
        // observer; the typed method's super.setAdapter call bypasses this override.
        throw new RuntimeException("Use the 'setAdapter(ChannelAdapter adapter)' method instead");
    }

    public void setEpgChannelRecyclerViewListener(EpgChannelRecyclerViewListener listener) {
        // A null listener is ignored, so this setter cannot clear the current listener.
        if (listener != null) {
            epgListener = listener;
        }
    }

    @Override
    public mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter getAdapter() {
        // The cast holds because setAdapter only accepts a ChannelAdapter; it returns null before
        // one is set.
        return (mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter) super.getAdapter();
    }

    @Override
    public final void onScrollPositionChanged(final ScrollPosition position) {
        // Ignored while the adapter is missing or empty. The first item accepted by a
        // TimeWindowFilter built from the timestamp is used, EPGClosestMatchObservable supplies
        // one when that search gives -1, and a final -1 skips the scroll; position.index is passed
        // as the vertical offset.
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            // Cleared so later inserts no longer replace this position with the initial one.
            initialScrollPosition = null;

            ChannelAdapter.TimeWindowFilter filter = new ChannelAdapter.TimeWindowFilter(position.timestamp);
            FirstMatchFinder.findFirstMatch(getAdapter(), filter)
                .flatMap(timeIndex -> createCenteredScrollObservable(position, (Integer) timeIndex))
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        Integer value = (Integer) o;
                        if (value != -1) {
                            scheduleScroll(value, position.index);
                        }
                    }
                });
        }
    }


    @Override
    public final void addScrollListener(ScrollPositionListener listener) {
        scrollListener = listener;
        if (scrollListener != null) {
            // The scroll-end callback is attached only for a non-null listener.
            addOnScrollListener(scrollEndListener);
        }
    }


    @Override
    public final void removeScrollListener(ScrollPositionListener listener) {
        // The passed listener is not compared; whatever is registered is removed.
        if (scrollListener != null) {
            removeOnScrollListener(scrollEndListener);
        }
        scrollListener = null;
    }


    /**
     * Needs items and a starting slot. LIVE targets the first live broadcast, then
     * LateNightFilter if none matches. Every other slot targets the first future
     * broadcast, with no fallback.
     */
    private void scrollToInitialPosition() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0 && initialScrollPosition != null) {
            switch (initialScrollPosition) {
                case LIVE:
                    ChannelAdapter.LiveFilter filter = new ChannelAdapter.LiveFilter();
                    FirstMatchFinder.findFirstMatch(getAdapter(), filter)
                        .flatMap(timeIndex -> createScrollObservable((Integer) timeIndex))
                        .compose(new LogoutAction())
                        .subscribe(new RxLoggingObserver() {
                            @Override
                            public void onNext(Object o) {
                                final Integer selectedChildIdx = (Integer) o;
                                // A negative index means no broadcast was found, so nothing
                                // scrolls.
                                if (selectedChildIdx >= 0) {
                                    // The first fully visible item only supplies a sample height;
                                    // with no such item the height term is 0.
                                    final int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                                    final View firstView = layoutManager.findViewByPosition(firstPos);
                                    final int[] activeChannelLocation = new int[2];
                                    // Screen position of this list, shifted up by the status bar
                                    // height.
                                    getLocationOnScreen(activeChannelLocation);
                                    final int statusBarHeight = DimensionUtils.getStatusBarHeight(getContext());
                                    activeChannelLocation[1] -= statusBarHeight;

                                    // Aims a third of the way down after removing one item's
                                    // height. Example: height 1200, item 300 gives 300; list at
                                    // screen y 280 with status bar 80 gives 200, and with padding
                                    // 0 the offset is 300 - 200 - 0 = 100.
                                    int positionAboveCenter = (getHeight() - (firstView != null ? firstView.getHeight() : 0)) / 3;
                                    int scrollOffset = positionAboveCenter - activeChannelLocation[1] - getPaddingTop();

                                    scheduleScroll(selectedChildIdx, scrollOffset);
                                }
                            }
                        });
                    break;
                // Reached for every slot other than LIVE.
                default:
                    ChannelAdapter.FutureBroadcastFilter futureFilter = new ChannelAdapter.FutureBroadcastFilter();
                    FirstMatchFinder.findFirstMatch(getAdapter(), futureFilter).compose(new LogoutAction())
                        .subscribe(new RxLoggingObserver() {
                            @Override
                            public void onNext(Object o) {
                                final Integer selectedChildIdx = (Integer) o;
                                if (selectedChildIdx >= 0) {
                                    // Same offset computation as the LIVE branch.
                                    final int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                                    final View firstView = layoutManager.findViewByPosition(firstPos);
                                    final int[] activeChannelLocation = new int[2];
                                    getLocationOnScreen(activeChannelLocation);
                                    final int statusBarHeight = DimensionUtils.getStatusBarHeight(getContext());
                                    activeChannelLocation[1] -= statusBarHeight;

                                    int positionAboveCenter = (getHeight() - (firstView != null ? firstView.getHeight() : 0)) / 3;
                                    int scrollOffset = positionAboveCenter - activeChannelLocation[1] - getPaddingTop();

                                    scheduleScroll(selectedChildIdx, scrollOffset);
                                }
                            }
                        });
            }
        }
    }


    /**
     * A found index passes through unchanged; only -1 switches to a LateNightFilter search, whose
     * result, possibly -1 again, is emitted instead.
     */
    private Observable createScrollObservable(Integer timeIndex) {
        Observable result;
        if (timeIndex == -1) {
            ChannelAdapter.LateNightFilter filter = new ChannelAdapter.LateNightFilter();
            result = FirstMatchFinder.findFirstMatch(getAdapter(), filter);
        }
        else {
            result = Observable.just(timeIndex);
        }
        return result;
    }


    /**
     * Same pattern for restored positions, with EPGClosestMatchObservable built from the
     * position's timestamp as the fallback.
     */
    private Observable createCenteredScrollObservable(ScrollPosition position, Integer timeIndex) {
        Observable result;
        if (timeIndex == -1) {
            result = EPGClosestMatchObservable.create(getAdapter(), position.timestamp);
        } else {
            result = Observable.just(timeIndex);
        }
        return result;
    }


    /**
     * Hides the list, scrolls after a short delay and fades the list back in
     */
    private void scheduleScroll(int childIndex, int verticalOffset) {
        // Hidden first so the jump to the new position is not seen.
        setAlpha(0);
        // Dropping all pending messages lets a newer request cancel an older scroll and fade, so
        // only the latest target is applied and the fade runs once.
        handler.removeCallbacksAndMessages(null);
        // arg1 carries the adapter position and arg2 the pixel offset for
        // scrollToPositionWithOffset.
        Message scrollMessage = handler.obtainMessage(0, childIndex, verticalOffset);
        // Both delays count from now, so the list reappears 250 ms after the jump.
        handler.sendMessageDelayed(scrollMessage, 50);
        Message fadeInMessage = handler.obtainMessage(1);
        handler.sendMessageDelayed(fadeInMessage, 300);
    }

    /**
     * Adapter observer that scrolls to the initial position when the adapter reports a range change
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {

        // Forwards to scrollToInitialPosition on the view it is given.
        private static void scrollInitialPosition(EpgChannelRecyclerView view) {
            view.scrollToInitialPosition();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            // Only insertions are handled; updates, moves and removals do not trigger a scroll.
            // Posting runs the search on a later main-thread turn rather than inside the adapter's
            // notification call.
            post(() -> scrollInitialPosition(EpgChannelRecyclerView.this));
        }

    };


    /**
     * Reports the scroll position to the scroll listener once scrolling has stopped
     */
    private final OnScrollListener scrollEndListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            switch (newState) {
                // Only the change to idle reports; dragging and settling do nothing.
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (scrollListener != null) {
                        // NO_POSITION when no item is fully visible, which skips the report below.
                        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                        View firstView = layoutManager.findViewByPosition(firstPos);
                        int offset = 0;

                        if (firstView != null) {
                            int[] activeChannelLocation = new int[2];
                            getLocationOnScreen(activeChannelLocation);
                            final int statusBarHeight = DimensionUtils.getStatusBarHeight(getContext());
                            activeChannelLocation[1] -= statusBarHeight;
                            // Stays 0 when no view exists for that position. Example: child top
                            // 350, list at screen y 280, status bar 80, padding 20 gives 350 - 200
                            // - 20 = 130.
                            offset = firstView.getTop() - activeChannelLocation[1] - getPaddingTop();
                        }

                        // Used as a pair: start holds the adapter position and end the pixel
                        // offset, not an end position.
                        Range range = new Range();
                        range.start = firstPos;
                        range.end = offset;

                        if (range.start != RecyclerView.NO_POSITION) {
                            final EpgBroadcast startBroadcast = (EpgBroadcast) getAdapter().getItem(range.start);
                            if (startBroadcast != null) {
                                // The broadcast date is reported instead of the position, which
                                // onScrollPositionChanged later looks up by timestamp.
                                long timestamp = startBroadcast.getBroadcastDate();
                                ScrollPosition scrollPosition = new ScrollPosition(timestamp, range.end);
                                scrollListener.onScrollPositionChanged(scrollPosition);
                            }
                        }
                    }
            }
        }
    };

    /**
     * The handler that will cause the scroll and the fade
     */
    private final WeakHandler<EpgChannelRecyclerView> handler = new WeakHandler<EpgChannelRecyclerView>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: //Scrolling transition
                    // Moves the given adapter position to the given pixel offset from the list's
                    // top.
                    layoutManager.scrollToPositionWithOffset(msg.arg1, msg.arg2);
                    break;
                case 1: //Fadein transition
                    // Fades in from the alpha 0 set in scheduleScroll; the listener is told when
                    // the fade starts, not when it ends.
                    animate().alpha(1).start();

                    if (epgListener != null) {
                        epgListener.onScrollSettled();
                    }
                    break;
            }
        }
    };

    /**
     * Called when the fade-in after a scheduled scroll starts.
     */
    public interface EpgChannelRecyclerViewListener {
        void onScrollSettled();
    }

}
