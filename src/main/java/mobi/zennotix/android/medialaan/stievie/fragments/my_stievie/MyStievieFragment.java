/*
 * Hosts the "my stievie" screen: one RecyclerView with a grid layout, driven by a MyStievieAdapter
 * that holds favorites, channel sections and two recommendation sections. When the view is
 * created, it starts up to four Rx streams. Each stream's observer class writes its result
 * straight into the shared adapter fields and calls updateItems. The fragment also acts as the
 * adapter's listener for item, favorite and show more/less clicks, and as the profile popup menu's
 * listener. The adapter must be built in onAttach before onCreateView and the observers use it.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.my_stievie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscription;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.rx.subscribers.SimpleSubscriber;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.activities.AccountActivity;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.activities.SearchActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ChannelSection;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.FavoriteSection;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ShowAllOrLessListener;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ListFavoritesParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationProductions;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository;
import mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.image.DrawableRequestHolder;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrSettingsFragment;
import mobi.zennotix.android.medialaan.stievie.recommendations.adapters.sections.RecommendationsAdapter;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPageView;
import mobi.zennotix.android.medialaan.stievie.ui.FragmentShower;
import mobi.zennotix.android.medialaan.stievie.ui.StickyHeaderScrollListener;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.my_stievie.MyStievieGridLayoutManager;
import mobi.zennotix.android.medialaan.stievie.views.my_stievie.MyStieviePopupMenu;
import mobi.zennotix.android.medialaan.stievie.views.my_stievie.menu.MenuAction;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration.GridSpacingItemDecoration;

/**
 * Fragment for displaying my stievie content: favorites, channel productions and recommendations.
 */
public class MyStievieFragment extends BaseCastFragment
  implements MyStievieAdapter.SectionActionListener,
  MyStievieAdapter.ItemEventListener,
  MyStieviePopupMenu.OnActionSelectedListener,
  MyStieviePopupMenu.OnDismissListener {

    /**
     * Shared by item clicks so that repeated taps within the throttle window do not open several
     * detail screens.
     */
    private final ThrottleTimer clickThrottle = new ThrottleTimer(1000);

    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.header_view)
    FrameLayout headerView;

    @BindView(R.id.relativelayout_my_stievie_popup)
    RelativeLayout relativeLayoutMyStieviePopup;

    @BindView(R.id.linearlayout_my_stievie_toolbar)
    LinearLayout linearLayoutMyStievieToolbar;

    @BindView(R.id.button_my_stievie_search)
    ImageView imageViewMyStievieSearch;

    @BindView(R.id.button_my_stievie_profile)
    ImageView imageViewMyStievieProfile;

    /**
     * Package-private so the observer classes in this package can fill its sections.
     */
    MyStievieAdapter adapter;
    private MyStievieGridLayoutManager gridLayoutManager;

    /**
     * Subscriptions are kept so onViewCreated can skip starting a stream that is still live, for
     * example when the view is recreated while the fragment survives.
     */
    private Subscription epgSubscription;
    private Subscription favoritesSubscription;

    private Subscription recommendationsSubscription;
    private Subscription relatedRecommendationsSubscription;

    //region Fragment methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ImageLoader imageLoader = ImageLoader.from(this);
        // The fragment is passed three times because it implements the section action, item event
        // and popup-related listener interfaces that the adapter calls back on.
        adapter = new MyStievieAdapter(context, imageLoader, this, this, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_my_stievie, parent, false);
        bindView(view);

        // The column count comes from resources, so phones and tablets can use different grids.
        // The same value feeds both the layout manager and the spacing decoration so they agree.
        final int columnCount = view.getContext().getResources().getInteger(R.integer.my_stievie_column_count);

        gridLayoutManager = new MyStievieGridLayoutManager(columnCount);
        // The adapter's span lookup decides which rows span the full width, such as headers, and
        // which take one column.
        gridLayoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(view.getContext(), columnCount));

        // Keeps the current section header pinned in headerView while scrolling, using the layout
        // manager's positions and the adapter's sections.
        recyclerView.addOnScrollListener(new StickyHeaderScrollListener(gridLayoutManager, adapter, headerView));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the sent flags lets recommendation impressions be reported again each time the
        // screen returns to the foreground. Senders stay null until a recommendations observer
        // creates them.
        if (adapter.firstRecommendationSender != null) {
            adapter.firstRecommendationSender.sent = false;
        }
        if (adapter.secondRecommendationSender != null) {
            adapter.secondRecommendationSender.sent = false;
        }

        // Reset requested drawable
        DrawableRequestHolder.getInstance().requestedDrawable = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Report screen view
        FirebaseAnalyticsHelper.trackScreenView(getContext(), "programs");

        // Report page view
        GemiusPageView.sendPageView(view.getContext(), "programs");

        final Context context = view.getContext();

        final GigyaUser user = UserRepository.getInstance().getUser();
        // Favorites are requested only when both a sub-profile id and a user uid are present.
        // Otherwise the favorites section keeps whatever it holds and no error is shown.
        if (!android.text.TextUtils.isEmpty(UserRepository.getInstance().getSubProfileId())
                && user != null && !TextUtils.isEmpty(user.uid)) {
            final ListFavoritesParams params = new ListFavoritesParams.Builder()
                    .setUid(user.uid)
                    .setSubProfileId(UserRepository.getInstance().getSubProfileId())
                    .build();
            // A stream is started only when none exists or the previous one has ended, which
            // prevents duplicate requests for the same section.
            if (favoritesSubscription == null || favoritesSubscription.isUnsubscribed()) {
                favoritesSubscription = FavoritesRepository.getInstance()
                        .listFavorites(context, params)
                        .compose(new LogoutAction())
                        .subscribe(new FavoritesObserver(MyStievieFragment.this));
                // Registering ties the subscription to the fragment's lifecycle handling in the
                // base class.
                registerSubscription(favoritesSubscription);
            }
        }

        // Channel productions load for every user, including when the favorites request was
        // skipped.
        if (epgSubscription == null || epgSubscription.isUnsubscribed()) {
            epgSubscription = EpgRepository.getInstance().getChannelProductions(context)
                    .compose(new LogoutAction())
                    .subscribe(new ChannelSectionsObserver(MyStievieFragment.this));
            registerSubscription(epgSubscription);
        }

        // The two recommendation streams run independently. Each fills its own key in the
        // adapter's recommendation sections, so they may finish in either order.
        if (recommendationsSubscription == null || recommendationsSubscription.isUnsubscribed()) {
            recommendationsSubscription = RecommendationsRepository.getInstance().getRecommendedProductions(context)
                    .compose(new LogoutAction())
                    .subscribe(new RecommendationsObserver(MyStievieFragment.this));
            registerSubscription(recommendationsSubscription);
        }
        if (relatedRecommendationsSubscription == null || relatedRecommendationsSubscription.isUnsubscribed()) {
            relatedRecommendationsSubscription = RecommendationsRepository.getInstance().getRecommendedProductionsByLead(context)
                    .compose(new LogoutAction())
                    .subscribe(new RelatedRecommendationsObserver(MyStievieFragment.this));
            registerSubscription(relatedRecommendationsSubscription);
        }
    }
    //endregion

    //region popup menu
    @Override
    public void onDismiss() {
        // Returns early when the view is not bound, for instance if the popup is dismissed after
        // the view is destroyed.
        if (relativeLayoutMyStieviePopup == null) {
            return;
        }
        ((TransitionDrawable) linearLayoutMyStievieToolbar.getBackground()).
                reverseTransition(ViewAnimations.getExpandDuration(linearLayoutMyStievieToolbar));
        // Reverses the effects started in onMyStievieProfileClicked: the toolbar background
        // transition, the popup fade and the dimmed search icon.
        ViewAnimations.fadeTo(relativeLayoutMyStieviePopup, 0f);
        ViewAnimations.fadeTo(imageViewMyStievieSearch, 1f);
        imageViewMyStievieProfile.setSelected(false);
    }

    @Override
    public void onActionSelected(int menuAction) {
        // Each profile menu action, except account, is logged to analytics before it runs. Unknown
        // action values are ignored.
        switch (menuAction) {
            case MenuAction.ACCOUNT:
                startActivity(AccountActivity.createIntent(getContext()));
                break;
            case MenuAction.HELP:
                FirebaseAnalyticsHelper.trackVideo(getContext(), "profile", "help");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The help page opens in whatever app handles ACTION_VIEW for that address.
                intent.setData(Uri.parse("https://help.example"));
                startActivity(intent);
                break;
            case MenuAction.SETTINGS:
                FirebaseAnalyticsHelper.trackVideo(getContext(), "profile", "settings");

                // The dim colour is bound to the container before the settings fragment appears.
                // onResume later clears the requested drawable.
                DrawableRequestHolder.getInstance().bind(getContext(), container, R.color.pvr_dialog_dim);
                    PvrSettingsFragment fragment = new PvrSettingsFragment();
                    FragmentShower.showFragment(getChildFragmentManager(), fragment);
                break;
            case MenuAction.LOG_OUT:
                FirebaseAnalyticsHelper.trackVideo(getContext(), "profile", "logout");
                Context context = getContext();
                // Returns before building the dialog when the fragment is detached, because
                // AlertDialog.Builder needs a context.
                if (context == null) {
                    return;
                }
                // AlertDialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog dialog = builder.setTitle(R.string.my_stievie_profile_log_out_title)
                        .setMessage(R.string.my_stievie_profile_log_out_message)
                        .setNegativeButton(android.R.string.no, (di, which) -> dismissDialog(di, which))
                        .setPositiveButton(android.R.string.yes, (di, which) -> confirmLogout(di, which))
                        .create();

                // The window can be null, so the dim amount is set only when it exists.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setDimAmount(0.86f);
                }
                dialog.show();
                break;
            default:
        }
    }

    private static void dismissDialog(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
    private void confirmLogout(final DialogInterface dialogInterface, final int which) {
        final Context context = getContext();
        if (context != null) {
            // Logout goes through MainActivity with a "logout" extra. CLEAR_TOP closes any
            // activities above an existing MainActivity instance.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("logout", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @OnClick(R.id.button_my_stievie_profile)
    void onMyStievieProfileClicked(View view) {
        // The animations run only when the popup view is bound, but the menu itself is created and
        // shown either way.
        if (relativeLayoutMyStieviePopup != null) {
            ((TransitionDrawable) linearLayoutMyStievieToolbar.getBackground()).
                    startTransition(ViewAnimations.getExpandDuration(linearLayoutMyStievieToolbar));
            ViewAnimations.fadeTo(relativeLayoutMyStieviePopup, 1f);
            ViewAnimations.fadeTo(imageViewMyStievieSearch, 0.5f);
            imageViewMyStievieProfile.setSelected(true);
        }
        final MyStieviePopupMenu popupMenu = new MyStieviePopupMenu(getContext(), UserRepository.getInstance().getUser());
        popupMenu.dismissListener = this;
        popupMenu.actionListener = this;
        // Tablets anchor the menu to the top right of the toolbar, while phones centre it
        // horizontally.
        if (getResources().getBoolean(R.bool.tablet_layout)) {
            popupMenu.show(linearLayoutMyStievieToolbar, Gravity.TOP | Gravity.RIGHT);
        } else {
            popupMenu.show(linearLayoutMyStievieToolbar, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
    }

    @OnClick(R.id.button_my_stievie_search)
    void onMyStievieSearchClicked(View view) {
        final Context context = getContext();
        if (context != null) {
            // The background dim is bound to the container before the search activity starts,
            // matching the reset in onResume.
            DrawableRequestHolder.getInstance().bind(context, container, R.color.detail_bg_dim);
            startActivity(SearchActivity.createIntent(context));
        }
    }
    //endregion

    //region adapter listeners

    @Override
    public final <T extends VideoObject & TrackableVideoObject> void onItemClick(View view, final T item, String sectionTitle, final String source) {
        // Analytics runs before the throttle check, so a click inside the throttle window is still
        // tracked even though it opens nothing.
        if (!TextUtils.isEmpty(sectionTitle)) {
            RecommendationProductions recommendations;
            // Only a section with this exact title, ignoring case, maps to the second, related
            // recommendations. Any other non-empty title uses the first set.
            if (sectionTitle.equalsIgnoreCase("omdat je kijkt naar")) {
                recommendations = adapter.recommendationsSecond;
            } else {
                recommendations = adapter.recommendationsFirst;
            }
            int recommendationCount = 0;
            int itemIndex = 0;
            final List<EpgProduction> productionList = recommendations != null ? recommendations.getRecommendations() : null;
            if (productionList != null) {
                recommendationCount = productionList.size();
                // indexOf returns -1 when the item is not in the list, and that value is passed to
                // the tracker as the item index.
                itemIndex = productionList.indexOf(item);
            }
            // Product clicks are reported only for sections backed by a loaded, non-empty
            // recommendation list.
            if (recommendationCount != 0) {
                Bundle selectItem = RecommendationTracker.buildItemBundle(item, itemIndex, sectionTitle);
                selectItem = RecommendationTracker.wrapRecommendationBundle(selectItem, recommendationCount, source);
                selectItem = RecommendationTracker.fillItemBundle(selectItem, item, itemIndex, sectionTitle);
                FirebaseAnalyticsHelper.trackProductClick(getContext(), selectItem);
            }
        }

        if (clickThrottle.isThrottled()) {
            return;
        }

        final Context context = view.getContext();

        if (context != null) {
            // The id chosen for the broadcast lookup depends on the item. An EpgProduction uses
            // its own id. Any other item uses its parent series OID, or its program OID when the
            // series OID is empty.
            String lookupId = item instanceof EpgProduction ? ((EpgProduction) item).getId() :
                    TextUtils.isEmpty(item.getParentSeriesOID()) ? item.getProgramOID() : item.getParentSeriesOID();
            final Observable<EpgBroadcast> broadcastForEpisode = EpgRepository.getInstance().getBroadcastForEpisode(lookupId, item.getChannel()).compose(new LogoutAction());
            // On success the detail screen opens for the resolved broadcast.
            registerSubscription(broadcastForEpisode.subscribe(new SimpleSubscriber<EpgBroadcast>() {
                @Override
                public void onNext(EpgBroadcast epgBroadcast) {
                    Intent detailIntent = DetailActivity.createIntent(context, epgBroadcast);
                    context.startActivity(detailIntent);
                }

                @Override
                public void onError(Throwable e) {
                    // If the broadcast lookup fails, the detail screen opens for the clicked item
                    // itself, so a click still leads somewhere.
                    Intent detailIntent = DetailActivity.createIntent(context, item);
                    context.startActivity(detailIntent);
                }
            }));
        }
    }

    @Override
    public final void onFavoriteClick(final FavoriteButton favoriteButton, final boolean isFavorite, final MyStievieAdapter.FavoriteInfo favoriteInfo, long delayMilliSeconds) {
        final String programName;
        // The favorite toggle is tracked only when a program name is known.
        if (!android.text.TextUtils.isEmpty(programName = favoriteInfo.programName)) {
            FirebaseAnalyticsHelper.trackFavorite(favoriteButton.getContext(), isFavorite, programName, "programs");
        }

        final GigyaUser user = UserRepository.getInstance().getUser();
        final String favoritesId;
        // The server toggle runs only for a signed-in user and an item with a favorites id.
        // Otherwise only the button's local state has changed.
        if (user != null && !android.text.TextUtils.isEmpty(favoritesId = favoriteInfo.favoritesId)) {
            final String uid = user.uid;
            String subProfileId = UserRepository.getInstance().getSubProfileId();
            final ToggleFavoriteParams toggleFavoriteParams = new ToggleFavoriteParams.Builder()
                    .setUid(uid)
                    .setSubProfileId(subProfileId)
                    .setType(favoriteInfo.oidType)
                    .setAssetId(favoritesId)
                    .setFavorite(isFavorite)
                    .setChannel(favoriteInfo.channel)
                    .build();
            // The delay postpones the toggle result by the given number of milliseconds.
            registerSubscription(FavoritesRepository.getInstance().toggleFavorite(favoriteButton.getContext(), toggleFavoriteParams)
                    .delay(delayMilliSeconds, TimeUnit.MILLISECONDS)
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<Boolean>() {
                        @Override
                        public void onError(final Throwable e) {
                            super.onError(e);
                            // On failure the button is reverted to the opposite of the requested
                            // state, so it matches the server again.
                            favoriteButton.setFavorite(!isFavorite);

                            final Context context = MyStievieFragment.this.getContext();
                            // The message depends on connectivity: no network shows the
                            // no-internet text, and otherwise the generic toggle error appears.
                            boolean isConnected = ConnectivityChecker.isConnected(context);

                            ErrorDialogBuilder.create(context)
                                    .setTitle(R.string.favorites_error_toggle_title)
                                    .setMessage(isConnected ? R.string.favorites_error_toggle_body : R.string.favorites_error_no_internet)
                                    .setError(e)
                                    .build()
                                    .show();
                        }
                    })
            );
        }
    }

    @Override
    public final void onShowMore(ShowAllOrLessListener section) {
        // The section changes its visible count, then the adapter rebuilds its flat item list.
        section.showAll();
        adapter.updateItems();
    }

    @Override
    public final void onShowLess(ShowAllOrLessListener section) {
        section.showLess();
        adapter.updateItems();

        // The scroll target defaults to 0, the top, which is where favorites return.
        int pagePosition = 0;

        if (section instanceof FavoriteSection) {
            // favorites scroll back to position 0
        }
        else if (section instanceof RecommendationsAdapter && adapter.recommendationSections != null && adapter.recommendationSections.indexOfValue((RecommendationsAdapter) section) >= 0) {
            // This nets out to positions.get(index), where index is the section's position in the
            // SparseArray (not its key). For example, index 1 gives positions.get(1).
            pagePosition = adapter.recommendationSections.indexOfValue((RecommendationsAdapter) section) - 1;
            pagePosition = adapter.positions.get(pagePosition + 1);
        } else if (section instanceof ChannelSection && adapter.productionSections != null && adapter.productionSections.contains(section)) {
            // This nets out to positions.get(index + 3). For example, the first channel section
            // (index 0) gives positions.get(3).
            pagePosition = adapter.productionSections.indexOf(section) - 1;
            pagePosition = adapter.positions.get(pagePosition + 4);
        }

        // A smooth scroll brings the collapsed section back into view after it shrinks.
        MyStievieGridLayoutManager.GridSmoothScroller linearSmoothScroller =
                gridLayoutManager.new GridSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(pagePosition);
        gridLayoutManager.startSmoothScroll(linearSmoothScroller);
    }
    //endregion
}
