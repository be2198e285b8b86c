/*
 * Drives the program-guide screen, a ViewPager of channel pages. Its adapter is chosen in onAttach
 * by the tablet_layout flag and must exist before onCreateView hands it to the pager. Channel
 * lists from ChannelRepository fill the adapter and then call updateEpgDate. That method binds the
 * adapter to the selected day, drops the previous per-channel queries, starts one content-provider
 * query per channel and asks EpgRepository for the day's broadcasts. Date pickers feed
 * onDateSelected, which delays the change through the handler, while network-time changes and
 * ticks reload the same day without analytics. onToggleClicked, hideDatePicker and the back key
 * open and close the phone date panel.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import rx.Observable;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelPagerAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.EpgChannelIconAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.FilterableChannelPagerAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.LoadingAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.TabletChannelPagerAdapter;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.application.StievieApplication;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.interfaces.CastHost;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.date.CalendarUtils;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.channel.BaseChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.rating.view.RatingRequestBanner;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPageView;
import mobi.zennotix.android.medialaan.stievie.ui.DelayedCallbackHandler;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.views.epg.ChannelIconCarousel;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgDateButtonView;
import mobi.zennotix.android.medialaan.stievie.views.epg.PhoneSelectDateView;
import mobi.zennotix.android.medialaan.stievie.views.epg.SelectDateView;
import mobi.zennotix.android.medialaan.stievie.views.epg.TabletSelectDateView;

public class EpgFragment extends BaseCastFragment implements CastHost, StievieMediaRouteButton.VisibilityListener,
        BackHandler, RatingListener, NetworkTime.TimeChangeListener, DelayedCallbackHandler.TickListener, EpgDateButtonView.EpgDateButtonListener, SelectDateView.OnDateSelectedListener {
    /**
     * Only message code 0 is handled, and its obj must be a Calendar. The fragment is reached
     * through getReferent, so a message that arrives when that returns null does nothing.
     */
    private final WeakHandler<EpgFragment> handler;
    @BindView(R.id.media_route_button)
    StievieMediaRouteButton mediaRouteButton;
    @BindView(R.id.imageview_cast_gradient)
    ImageView imageViewCastGradient;
    @BindView(R.id.selectdateview)
    @Nullable
    TabletSelectDateView selectDateView;
    @Nullable
    @BindView(R.id.epg_date_button_view)
    EpgDateButtonView epgDateButtonView;
    @BindView(R.id.viewpager_channels)
    ViewPager viewPager;
    @BindView(R.id.layout_container)
    ViewGroup layoutContainer;
    @Nullable
    @BindView(R.id.channeliconcarousel)
    ChannelIconCarousel channelIconCarousel;
    @BindView(R.id.appbar)
    @Nullable
    AppBarLayout appBar;
    @BindView(R.id.collapsing_toolbar)
    @Nullable
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.relativelayout_date_picker)
    @Nullable
    RelativeLayout relativeLayoutDatePicker;
    @BindView(R.id.phone_select_date_view)
    @Nullable
    PhoneSelectDateView phoneSelectDateView;
    @BindView(R.id.viewstub_rating_request)
    ViewStub viewStubRatingRequest;
    /**
     * Created in onViewCreated; onResume and onDestroyView use it without a null check, so they
     * rely on onViewCreated having run first.
     */
    private RatingRequestBanner ratingRequestHelper;
    EpgChannelIconAdapter channelIconAdapter;
    /**
     * Replaced on every attach; holds the channel list, the page fragments and the per-channel
     * broadcast lists that the rest of the class reads and writes.
     */
    ChannelPagerAdapter pagerAdapter;
    /**
     * Null until onCreateView sets the default day, which is why onTick, onTimeChanged and the
     * channel observer skip their reload while it is null.
     */
    Calendar selectedDate;
    /**
     * Created in onCreate and cleared both in onDestroyView and in updateEpgDate before each new
     * day is loaded, so it must exist before either runs.
     */
    private CompositeSubscription subscriptions;
    /**
     * Receives the result of EpgRepository's day request; only its error path is customised here.
     */
    private final Observer<BroadcastsListResult> broadcastsCallback;

    public EpgFragment() {
        this.broadcastsCallback = new RxLoggingObserver<BroadcastsListResult>() {
            @Override
            public final void onError(Throwable throwable) {
                super.onError(throwable);
                ChannelPagerAdapter adapter = EpgFragment.this.pagerAdapter;
                int i = 0;
                boolean hasEmptyList = false;
                while (true) {
                    // The error dialog appears only when some entry in channelBroadcasts holds an
                    // empty list; if none does, nothing beyond super.onError happens. With no
                    // entries at all the loop exits at once and no dialog is shown.
                    if (i >= adapter.channelBroadcasts.size()) {
                        break;
                    } else if (CollectionUtils.isEmpty(adapter.channelBroadcasts.valueAt(i))) {
                        hasEmptyList = true;
                        break;
                    } else {
                        i++;
                    }
                }

                if (hasEmptyList) {
                    ErrorDialogBuilder builder = ErrorDialogBuilder.create(EpgFragment.this.getContext())
                            .setTitle(R.string.epg_error_general_title)
                            .setMessage(R.string.epg_error_general_body)
                            .setError(throwable);
                    builder.showOnlyOnline = true;
                    builder.build().show();
                }
            }
        };
        this.handler = new WeakHandler<EpgFragment>(this) {
            @Override
            public final void handleMessage(Message message) {
                // A Calendar queued by onDateSelected lands here and reloads that day with
                // analytics tracking on.
                if (message.what == 0) {
                    EpgFragment epgFragment = getReferent();
                    if (epgFragment != null) {
                        epgFragment.updateEpgDate((Calendar) message.obj, true);
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.subscriptions = new CompositeSubscription();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the removal in onDetach, so onTimeChanged arrives only while the fragment is
        // attached.
        NetworkTime.getInstance().listeners.add(this);

        // A fresh adapter is built on each attach, tied to this fragment's child fragment manager.
        if (context.getResources().getBoolean(R.bool.tablet_layout)) {
            this.pagerAdapter = new TabletChannelPagerAdapter(context, this.getChildFragmentManager());
        } else {
            this.pagerAdapter = new FilterableChannelPagerAdapter(context, this.getChildFragmentManager());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NetworkTime.getInstance().listeners.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg, container, false);

        // Fills the annotated fields. The pager, route button and rating stub are required and
        // used below without checks, while the layout-dependent views may be null and are checked.
        this.bindView(view);

        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps two pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(2);

        // The carousel exists only in some layouts. Without it channelIconAdapter stays null,
        // which is why the channel observer checks the carousel before touching that adapter.
        if (this.channelIconCarousel != null) {
            this.channelIconAdapter = new EpgChannelIconAdapter(this.getContext());
            this.channelIconAdapter.channelIconClickListener = this.channelIconCarousel;
            this.channelIconCarousel.setAdapter(this.channelIconAdapter);
            this.channelIconCarousel.setViewPager(this.viewPager);
        }

        // Before 05:00 Brussels time the guide still shows the previous day: 02:30 on the 10th
        // becomes the 9th, then the hour is set to 12, giving 12:30 on the 9th. Minutes and
        // seconds are kept.
        Calendar calendar = TimeUtils.brusselsCalendar();
        if (calendar.get(Calendar.HOUR_OF_DAY) < 5) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 12);

        this.selectedDate = calendar;

        // The tablet picker gets the date right away; the phone picker only gets it when
        // onToggleClicked opens the panel.
        if (this.selectDateView != null) {
            this.selectDateView.setSelectedDate(this.selectedDate);
            this.selectDateView.setOnDateSelectedListener(this);
        }

        if (this.epgDateButtonView != null) {
            this.epgDateButtonView.setEpgDateButtonListener(this);
        }

        // The cast gradient follows the route button's visibility through onVisibilityChanged.
        this.mediaRouteButton.setVisibilityListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subscribe to channel changes
        Context context = view.getContext();

        // Each emitted list replaces the adapter's channels only when it differs, but the selected
        // day is reloaded on every emission, including one equal to the current list.
        this.registerSubscription(ChannelRepository.getInstance()
                .getChannels(context, true)
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver<List<Channel>>() {
                    @Override
                    public final void onNext(List<Channel> channels) {
                        ChannelPagerAdapter adapter = EpgFragment.this.pagerAdapter;
                        if (!CollectionUtils.areEqual(adapter.channels, channels)) {
                            adapter.channels.clear();
                            // A null list leaves the adapter empty, and updateEpgDate then loads
                            // nothing.
                            if (channels != null) {
                                adapter.channels.addAll(channels);
                            }

                            adapter.notifyDataSetChanged();
                        }
                        if (EpgFragment.this.selectedDate != null) {
                            EpgFragment.this.updateEpgDate(EpgFragment.this.selectedDate, true);
                        }
                        if (EpgFragment.this.channelIconCarousel != null) {
                            EpgChannelIconAdapter iconAdapter = EpgFragment.this.channelIconAdapter;
                            if (channels != null) {
                                // Three channels give five entries: padding, the three logo URLs,
                                // padding.
                                List<String> logoUrls = new ArrayList<>();
                                for (Channel channel : channels) {
                                    logoUrls.add(channel.getLogoUrl());
                                }
                                // Empty entries pad both ends of the carousel
                                logoUrls.add(0, "");
                                logoUrls.add("");
                                // Skipping setItems when the padded list is unchanged avoids
                                // rebinding the carousel with identical icons.
                                if (iconAdapter.items == null || !CollectionUtils.areEqual(iconAdapter.items, logoUrls)) {
                                    iconAdapter.setItems(logoUrls);
                                }
                            }
                        }
                    }
                }));

        // Registered under the same key that onDestroyView removes, so the registration lasts only
        // while the view exists.
        StievieApplication.sharedJsonSettings.addListener(900, this);

        if (this.appBar != null) {
            this.appBar.setVisibility(View.VISIBLE);
        }

        this.ratingRequestHelper = new RatingRequestBanner(this.viewStubRatingRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the per-day queries so they no longer deliver results after the view is destroyed.
        this.subscriptions.clear();

        // Cancel listener
        StievieApplication.sharedJsonSettings.removeListener(900, this);

        // Stops the check that onResume starts.
        this.ratingRequestHelper.presenter.stopRatingCheck();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.ratingRequestHelper.startRatingCheck();
    }

    /**
     * Shows a loading list on each page whose loader is not yet visible. It then queries the
     * content provider for one channel's broadcasts on one day and pushes each result list into
     * the pager adapter. The date is in epoch milliseconds and is formatted as an ISO date for the
     * URI.
     */
    private void loadChannelBroadcasts(final Channel channel, long date) {
        ChannelPagerAdapter adapter = this.pagerAdapter;
        // Pages whose loader is already visible are skipped, so the repeated calls from
        // updateEpgDate's channel loop do not reset a loader that is already showing.
        for (int size = adapter.fragments.size(), i = 0; i < size; ++i) {
            BaseChannelFragment fragment = adapter.fragments.get(i);
            if (fragment != null && fragment.recyclerViewLoader != null && fragment.recyclerViewLoader.getVisibility() != View.VISIBLE) {
                RecyclerView recyclerView = fragment.recyclerViewLoader;
                // Each page fragment gets one LoadingAdapter, created on first need and reused
                // afterwards.
                if (fragment.loadingAdapter == null) {
                    fragment.loadingAdapter = new LoadingAdapter(LoadingAdapter.ViewType.CHANNEL);
                }
                recyclerView.setAdapter(fragment.loadingAdapter);
                fragment.recyclerViewLoader.setVisibility(View.VISIBLE);
            }
        }

        String broadcastDate = DateFormatter.formatIsoDate(date);
        EpgStore.getInstance();
        Context context = this.getContext();
        String channelId = channel.getId();
        Observable observable;
        // An empty channel id or date yields an observable that errors instead of a query. The
        // failure then goes to the observer's onError rather than being thrown here.
        if (TextUtils.isEmpty(channelId)) {
            observable = Observable.error(new IllegalArgumentException("channelId cannot be null or empty"));
        } else if (TextUtils.isEmpty(broadcastDate)) {
            observable = Observable.error(new IllegalArgumentException("date cannot be null or empty"));
        } else {
            Uri broadcastsUri = EpgContentProvider.dateUri;
            // The URI is dateUri with <isoDate>/<channelId> appended. distinctUntilChanged drops
            // an emission equal to the previous list, so the page is not rebound with identical
            // data.
            observable = CursorQuery.query(context, EpgBroadcast.class,
                    Uri.withAppendedPath(broadcastsUri, broadcastDate + "/" + channelId), true).distinctUntilChanged();
        }

        final Subscription subscription = observable
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver<List<EpgBroadcast>>() {
                    @Override
                    public final void onNext(List<EpgBroadcast> list) {
                        EpgFragment.this.showChannelBroadcasts(channel, list);
                    }
                });

        // Added to the same set that updateEpgDate clears before it loads another date.
        subscriptions.add(subscription);
    }

    /**
     * A null list marks the channel as having no data yet. updateEpgDate passes null before each
     * new load so the previous day's entries are not left on screen.
     */
    private void showChannelBroadcasts(Channel channel, List<EpgBroadcast> broadcasts) {
        this.pagerAdapter.setChannelBroadcasts(channel, broadcasts);
    }

    @Override
    public void onVisibilityChanged(@NonNull StievieMediaRouteButton button, int visibility) {
        // The gradient view is optional in the layout, hence the check.
        if (this.imageViewCastGradient != null) {
            this.imageViewCastGradient.setVisibility(visibility);
        }
    }

    @NonNull
    @Override
    public CastHelper getParentCastHelper() {
        return this.getCastHelper();
    }

    @NonNull
    @Override
    public Observable<CastEvent> getCastEventsObservable() {
        // Without a cast helper the empty observable completes at once, so subscribers get no
        // events.
        CastHelper castHelper = this.getCastHelper();
        if (castHelper != null) {
            return castHelper.getCastEventsObservable();
        } else {
            return Observable.empty();
        }
    }

    @Override
    public final void onToggleClicked() {
        // Opens the panel only when it is GONE. In any other state, or when the panel view is
        // missing, the call goes to hideDatePicker instead, which itself does nothing unless all
        // four phone views exist.
        if (this.relativeLayoutDatePicker != null && this.relativeLayoutDatePicker.getVisibility() == View.GONE) {
            if (this.relativeLayoutDatePicker != null && this.phoneSelectDateView != null && this.collapsingToolbarLayout != null && this.epgDateButtonView != null) {
                ViewAnimations.fadeTo(this.relativeLayoutDatePicker, 1.0f);

                ViewAnimations.expandOrCollapse(this.phoneSelectDateView, true);

                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) this.collapsingToolbarLayout.getLayoutParams();
                // EXIT_UNTIL_COLLAPSED without SCROLL, so the collapsing toolbar stops scrolling
                // while the panel is open. hideDatePicker restores SCROLL | ENTER_ALWAYS.
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                this.collapsingToolbarLayout.setLayoutParams(layoutParams);

                // Update date options
                this.phoneSelectDateView.setSelectedDate(this.selectedDate);
                this.phoneSelectDateView.setOnDateSelectedListener(this);

                this.epgDateButtonView.updateToggle(true);
            }
        } else {
            this.hideDatePicker();
        }
    }

    @Override
    public void onTick() {
        // Reloads without analytics tracking.
        if (this.selectedDate != null) {
            this.updateEpgDate(this.selectedDate, false);
        }
    }

    @Override
    public final void onDateSelected(@NonNull SelectDateView view, @NonNull Calendar selectedDate) {
        // Debounce: any pending date message is dropped before the new one is queued. Two picks
        // 100 ms apart therefore load only the second, 350 ms after it. The panel closes at once,
        // before the load.
        this.handler.removeMessages(0);
        Message message = Message.obtain(this.handler, 0, selectedDate);
        this.handler.sendMessageDelayed(message, 350);

        this.hideDatePicker();
    }

    /**
     * Stores the day, updates the date button and rebinds the pager adapter to the day's ISO date
     * and slot. When channels are known it restarts all loading, and when track is set it adds
     * analytics page views.
     */
    private void updateEpgDate(Calendar calendar, boolean track) {
        this.selectedDate = calendar;
        if (epgDateButtonView != null) {
            this.epgDateButtonView.setSelectedDate(calendar);
        }
        if (this.pagerAdapter != null) {
            StievieApplication.sharedJsonSettings.triggerPendingTick();

            String broadcastDate = DateFormatter.formatIsoDate(calendar.getTimeInMillis());
            this.pagerAdapter.bind(broadcastDate, BroadcastSlot.findByDate(calendar));
            final List<Channel> channels = this.pagerAdapter.channels;
            // With no channels yet, nothing is cleared or loaded; the channel observer calls back
            // here once channels arrive.
            if (!CollectionUtils.isEmpty(channels)) {
                // Clearing first cancels the previous day's queries, so they stop pushing results
                // into the adapter once the new day is bound.
                this.subscriptions.clear();

                for (Channel channel : channels) {
                    this.showChannelBroadcasts(channel, null);
                    this.loadChannelBroadcasts(channel, calendar.getTimeInMillis());
                }

                // Runs alongside the per-channel queries, and its errors go to broadcastsCallback.
                this.registerSubscription(EpgRepository.getInstance().getBroadcastsForDay(this.getContext(), calendar, channels)
                        .compose(new LogoutAction())
                        .subscribe(this.broadcastsCallback));
            }
        }
        if (track) {
            // Today is tracked as epg. Any other day appends the day difference, so a difference
            // of 2 gives epg/2.
            if (CalendarUtils.isOnDayOffset(calendar.getTimeInMillis(), 0)) {
                FirebaseAnalyticsHelper.trackScreenView(this.getActivity(), "epg");
            } else {
                int daysBetween = (int) CalendarUtils.daysBetween(Calendar.getInstance(), calendar, TimeUnit.DAYS);
                FirebaseAnalyticsHelper.trackScreenView(this.getActivity(), new StringBuilder("epg/").append(daysBetween).toString());
            }
            GemiusPageView.sendPageView(this.getContext(), "epg");
        }
    }

    // *** Events ***
    @Override
    public final void onTimeChanged() {
        // set viewpager current date
        if (this.selectedDate != null && this.getView() != null) {
            // Unlike onTick, this also requires the view, because the time listener stays
            // registered from attach to detach, outside the view's lifetime.
            this.updateEpgDate(this.selectedDate, false);
        }
    }

    @OnClick(R.id.relativelayout_date_picker)
    @Optional
    protected void onRelativeLayoutDateClicked() {
        // Tapping the panel layout closes it.
        this.hideDatePicker();
    }

    /**
     * Reverses onToggleClicked: fades the panel out, collapses the date view, restores the toolbar
     * scroll flags and resets the toggle. It does nothing unless all four phone views are bound.
     */
    private void hideDatePicker() {
        if (this.relativeLayoutDatePicker != null && this.phoneSelectDateView != null && this.collapsingToolbarLayout != null && this.epgDateButtonView != null) {
            ViewAnimations.fadeTo(this.relativeLayoutDatePicker, 0.0f);

            ViewAnimations.expandOrCollapse(this.phoneSelectDateView, false);

            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) this.collapsingToolbarLayout.getLayoutParams();
            // The flags in effect while the panel is closed.
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            this.collapsingToolbarLayout.setLayoutParams(layoutParams);

            this.epgDateButtonView.updateToggle(false);
        }
    }

    @Override
    public final boolean handleBackPressed() {
        boolean result = false;
        // Back is consumed only while the panel is VISIBLE; otherwise false leaves the key to the
        // host.
        if (this.relativeLayoutDatePicker != null) {
            if (this.relativeLayoutDatePicker.getVisibility() == View.VISIBLE) {
                this.hideDatePicker();
                result = true;
            }
        }
        return result;
    }

    @Override
    public final void onRatingFinished() {
        // Sets the banner's pending flag once a rating flow finishes.
        this.ratingRequestHelper.ratingCheckPending = true;
    }
}
