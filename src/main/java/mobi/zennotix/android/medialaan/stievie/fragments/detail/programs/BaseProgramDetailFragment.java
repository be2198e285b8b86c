/*
 * Drives a series detail screen. It reads a video from the fragment arguments, loads the series'
 * seasons, picks one, and then loads that season's broadcasts into an episode list, with an
 * optional recommendation strip below. onAttach creates the adapters, onCreateView wires the list
 * and the season selector, and onViewCreated starts the season load. Each season pick, whether
 * automatic or from the selector, cancels any running episode query and starts a new one. A season
 * id from the arguments is used on the first season list only, while an episode id stays pending
 * until a loaded season contains it.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.programs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscription;

import java.util.List;
import java.util.Objects;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.rx.subscribers.SimpleSubscriber;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.adapters.epg.LoadingAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.episodes.EpisodeAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.episodes.SeasonAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;
import mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository;
import mobi.zennotix.android.medialaan.stievie.data.SeasonRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema;
import mobi.zennotix.android.medialaan.stievie.database.epg.BroadcastWriter;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.BaseDetailFragment;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.providers.BroadcastsContentProvider;
import mobi.zennotix.android.medialaan.stievie.recommendations.views2.RecommendationView;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SeasonClickListener;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPageView;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.ForegroundImageView;
import mobi.zennotix.android.medialaan.stievie.views.programs.EpisodeView;
import mobi.zennotix.android.medialaan.stievie.views.programs.SeasonView;

/**
 * Subclasses supply showTitle and may override onSelectedEpisodeScrolled. The fragment itself
 * answers season clicks, recommendation show and hide events, favorite toggles and play requests.
 */
public abstract class BaseProgramDetailFragment extends BaseDetailFragment implements SeasonClickListener,
        RecommendationView.Callback, FavoriteButton.FavoriteToggleListener, EpisodeView.OnPlayEpisodeListener {

    @BindView(R.id.imageview_header)
    ImageView imageViewHeader;
    @BindView(R.id.textview_empty)
    TextView textViewEmpty;

    @BindView(R.id.seasonview)
    SeasonView seasonView;
    /**
     * Made visible over the episode list while the season list is open, together with fading the
     * list.
     */
    @BindView(R.id.view_overlay)
    View viewOverLay;
    @BindView(R.id.recyclerview_episodes)
    RecyclerView recyclerViewEpisodes;
    @BindView(R.id.constraintlayout_recommendation_item)
    ConstraintLayout constraintLayoutRecommendationItem;
    @BindView(R.id.textview_recommendation_title)
    TextView textViewRecommendationTitle;
    @BindView(R.id.imageview_thumbnail)
    ForegroundImageView imageViewRecommendationThumbnail;

    /**
     * Created in onAttach, so it exists before the view binds it. It holds the episodes while
     * loadingAdapter temporarily takes its place in the list.
     */
    protected EpisodeAdapter episodesAdapter;
    protected LoadingAdapter loadingAdapter;
    /**
     * Kept so that the list can be scrolled to an episode selected through the arguments.
     */
    LinearLayoutManager layoutManager;

    /**
     * Taken from "search_item" or "video_object". When it is null, no seasons or episodes are
     * loaded and only a generic screen view is tracked.
     */
    protected VideoObject videoObject;

    /**
     * Season load subscription, started once per onViewCreated when the video has a parent series
     * id.
     */
    private Subscription seriesSubscription;
    /**
     * Episode load for the current season. It is cancelled before each new season query, so
     * results from an earlier season cannot overwrite the list.
     */
    private Subscription broadcastsSubscription;

    /**
     * Season to select when the season list arrives. It comes from "season_object" or is resolved
     * from seasonId by selectSeason, and it takes priority over any default pick.
     */
    SeasonObject selectedSeason;
    /**
     * Pending season id from "season_id". It is cleared after the first season list, whether or
     * not it matched.
     */
    private String seasonId;
    /**
     * Pending episode id. It is read only when "season_id" is also present, and cleared only once
     * a matching broadcast is found.
     */
    private String episodeId;

    /**
     * Exists only when "include_recommendations" was true. It is torn down in onDetach.
     */
    RecommendationView recommendations;

    protected boolean isTablet;

    /**
     * The bundle holds only the recommendations flag read in onViewCreated. The video, season and
     * episode keys must be added to it separately.
     */
    protected static Bundle createArguments(boolean showRecommendation) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putBoolean("include_recommendations", showRecommendation);
        return fragmentArguments;
    }

    @Override
    public final int layoutResource() {
        return R.layout.fragment_program_detail;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listener set here so that play taps on episode rows reach onPlayEpisode.
        episodesAdapter = new EpisodeAdapter<>();
        episodesAdapter.playEpisodeListener = this;
        loadingAdapter = new LoadingAdapter(LoadingAdapter.ViewType.EPISODE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener and subscriptions so that pending recommendation loads no longer
        // call back into this fragment after it is detached.
        if (recommendations != null) {
            recommendations.listener = null;
            recommendations.subscriptions.clear();
            recommendations = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The annotated view fields are usable only after this bind, so every step below must come
        // after it.
        bindView(view);

        Context context = view.getContext();
        layoutManager = new LinearLayoutManager(context);

        // The list starts on the episode adapter. setEpisodesLoading later swaps it with the
        // loading adapter.
        recyclerViewEpisodes.setAdapter(episodesAdapter);
        recyclerViewEpisodes.setLayoutManager(layoutManager);

        seasonView.setOnSeasonSelectedListener(this);
        // Kept non-expandable until a season list with more than one season has arrived.
        seasonView.setExpandable(false);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recommendations != null) {
            // Resets the recommendation view's item flag on each resume.
            recommendations.hasItems = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GemiusPageView.sendPageView(view.getContext(), "detail");

        Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            // "search_item" wins over "video_object". Season and episode ids are read only with
            // "search_item", and the episode id only when a season id is also present.
            if (fragmentArguments.containsKey("search_item")) {
                VideoObject searchItem = fragmentArguments.getParcelable("search_item");
                if (searchItem != null) {
                    videoObject = searchItem;
                    if (fragmentArguments.containsKey("season_id")) {
                        seasonId = fragmentArguments.getString("season_id");
                        if (fragmentArguments.containsKey("episode_id")) {
                            episodeId = fragmentArguments.getString("episode_id");
                        }
                    }
                }
            } else if (fragmentArguments.containsKey("video_object")) {
                VideoObject searchItem = fragmentArguments.getParcelable("video_object");
                if (searchItem != null) {
                    videoObject = searchItem;
                }
            }

            // A season object in the arguments applies whichever key supplied the video.
            if (fragmentArguments.containsKey("season_object")) {
                selectedSeason = fragmentArguments.getParcelable("season_object");
            }

            if (fragmentArguments.getBoolean("include_recommendations")) {
                // videoObject may still be null here if neither video key was present.
                recommendations = new RecommendationView(
                        RecommendationsRepository.getInstance(),
                        constraintLayoutRecommendationItem,
                        imageViewRecommendationThumbnail,
                        textViewRecommendationTitle,
                        this,
                        videoObject
                );
            }

            if (videoObject != null) {
                // Shows the video title at once. The program name replaces it when the seasons
                // arrive.
                showTitle(videoObject.getTitle());
                loadChannel(view.getContext(), videoObject.getChannel());

                Context context = view.getContext();
                String programId = videoObject.getParentSeriesOID();

                // Without a parent series id, neither the favorite status nor the seasons are
                // loaded, so no episodes are ever requested.
                if (!TextUtils.isEmpty(programId)) {
                    loadFavoriteStatus(context, programId);
                }

                if (!TextUtils.isEmpty(programId)) {
                    SeasonRepository.getInstance();
                    videoObject.getChannel();
                    // doOnNext runs selectSeason before the subscriber's onNext, so a season id
                    // from the arguments is turned into selectedSeason before the pick below reads
                    // it.
                    Observable<List<SeasonObject>> seasonObservable = SeasonRepository.getSeasons(context, programId)
                            .doOnNext(this::selectSeason)
                            .compose(new LogoutAction());

                    seriesSubscription = seasonObservable.subscribe(new SimpleSubscriber<List<SeasonObject>>() {
                        @Override
                        public void onNext(List<SeasonObject> seasons) {
                            super.onNext(seasons);

                            // With no seasons but a season number on the video, a placeholder
                            // season with an empty id is added. Its episode query then uses the
                            // program id alone as its path.
                            if (CollectionUtils.isEmpty(seasons) && videoObject != null && !TextUtils.isEmpty(videoObject.getSeason())) {
                                // Create a placeholder season from the season info of the video
                                seasons.add(new Season("", videoObject.getSeason(), "", null));
                            }

                            if (videoObject != null) {
                                showTitle(videoObject.getProgramName());
                                loadHeaderImage(videoObject.getImages());
                                loadChannel(context, videoObject.getChannel());
                            }

                            // Pick order: the explicit selectedSeason first. If nothing is
                            // selected yet, the last season in the list is used. Otherwise the
                            // current selection is kept if its id is in the new list, else the
                            // first season is picked. For example, with seasons S1, S2 and S3 and
                            // no selection yet, S3 is chosen.
                            SeasonObject seasonToSelect = selectedSeason;
                            if (seasonView.adapter != null) {
                                seasonView.adapter.setItems(seasons);
                                if (!CollectionUtils.isEmpty(seasons)) {
                                    if (seasonToSelect == null) {
                                        if (seasonView.getSelectedSeason() == null) {
                                            seasonToSelect = seasons.get(seasons.size() - 1);
                                        } else {
                                            // Fall back to the first season when the adapter does not hold the selected season id
                                            SeasonAdapter seasonAdapter = seasonView.adapter;
                                            boolean hasSelectedSeason = false;
                                            if (!TextUtils.isEmpty(seasonAdapter.selectedSeasonId)) {
                                                // The adapter's items were just replaced, so this
                                                // checks the current selection against the new list.
                                                for (SeasonObject season : (List<SeasonObject>) seasonAdapter.items) {
                                                    if (Objects.equals(season.getId(), seasonAdapter.selectedSeasonId)) {
                                                        hasSelectedSeason = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!hasSelectedSeason) {
                                                seasonToSelect = seasons.get(0);
                                            }
                                        }
                                    }

                                    // Stays null when the current selection is still present, in
                                    // which case no new episode load is started.
                                    if (seasonToSelect != null) {
                                        seasonView.onSeasonClick(seasonView, seasonToSelect);
                                        // Storing the id lets a later reload find the selection in
                                        // the check above and keep it.
                                        seasonView.adapter.selectedSeasonId = seasonToSelect.getId();
                                    }
                                }
                            }

                            // Make sure to only show the seasonview when some season info is available
                            if (seasonView.getSelectedSeason() != null
                                    && !TextUtils.isEmpty(seasonView.getSelectedSeason().getNumber())) {
                                seasonView.setVisibility(View.VISIBLE);
                                // The episode list's top margin must equal the selector's title
                                // height, which is known only after layout, so a one-shot layout
                                // listener applies it.
                                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerViewEpisodes.getLayoutParams();

                                seasonView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    private final SeasonView seasonView = BaseProgramDetailFragment.this.seasonView;

                                    @Override
                                    public void onGlobalLayout() {
                                        // Waits until the title has a nonzero height, then sets
                                        // the margin and removes itself so the margin is applied
                                        // once.
                                        if (seasonView.getTitleHeight() > 0) {
                                            layoutParams.topMargin = BaseProgramDetailFragment.this.seasonView.getTitleHeight();
                                            recyclerViewEpisodes.setLayoutParams(layoutParams);
                                            seasonView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    }
                                });

                                // The selector can expand only when there are at least two seasons
                                // to choose from.
                                seasonView.setExpandable(!CollectionUtils.isEmpty(seasons) && seasons.size() > 1);
                            }

                            if (videoObject != null) {
                                // An empty season id is tracked when no season ended up selected.
                                String seasonId = (seasonView != null && seasonView.getSelectedSeason() != null) ? seasonView.getSelectedSeason().getId() : "";
                                FirebaseAnalyticsHelper.trackProgramScreenView(getActivity(),
                                        "detail",
                                        videoObject.getProgramOID(), videoObject.getTitle(), videoObject.getGenre(), videoObject.getParentSeriesOID(),
                                        seasonId);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Switches back from the loading rows before showing the error dialog.
                            setEpisodesLoading(false);
                            ErrorDialogBuilder.create(context)
                                    .setTitle(R.string.program_detail_error_general_title)
                                    .setMessage(R.string.program_detail_error_general_body)
                                    .setError(e)
                                    .build()
                                    .show();
                        }
                    });

                    registerSubscription(seriesSubscription);
                }
            } else {
                FirebaseAnalyticsHelper.trackScreenView(getActivity(), "detail");
            }
        }
    }

    /**
     * Takes the first season whose id equals seasonId as selectedSeason. The id is cleared even
     * when nothing matched, so later reloads never reapply it. For example, with id "s2" and
     * seasons s1 and s2, s2 is selected and seasonId becomes "".
     */
    private void selectSeason(List<SeasonObject> seasons) {
        if (!TextUtils.isEmpty(seasonId)) {
            for (SeasonObject season : seasons) {
                if (seasonId.equals(season.getId())) {
                    selectedSeason = season;
                    break;
                }
            }
            seasonId = "";
        }
    }

    /**
     * Pairs the broadcasts with the one whose episode id equals episodeId, or with null when there
     * is no id or no match. Because the id is cleared only on a match, it stays pending across
     * seasons until one containing it loads.
     */
    private Pair<List<EpgBroadcast>, EpgBroadcast> findEpisodeBroadcast(List<EpgBroadcast> broadcasts) {
        EpgBroadcast selectedEpisode = null;
        if (!TextUtils.isEmpty(episodeId)) {
            String id = episodeId;
            for (EpgBroadcast broadcast : broadcasts) {
                if (broadcast.getEpisode() != null && id.equals(broadcast.getEpisode().getId())) {
                    selectedEpisode = broadcast;
                    break;
                }
            }
            if (selectedEpisode != null) {
                episodeId = "";
            }
        }
        return new Pair<>(broadcasts, selectedEpisode);
    }

    private void loadHeaderImage(List<ImageObject> imageObjects) {
        if (imageViewHeader != null) {
            // The sizes are passed in the order LARGE, then SIZE1. The placeholder image shows
            // when no URL is found.
            String url = ImageUrlUtils.findImageUrl(imageObjects, new ImageUrlUtils.ImageSize[]{ImageUrlUtils.ImageSize.LARGE, ImageUrlUtils.ImageSize.SIZE1});
            ImageLoader.from(this).loadWithPlaceholder(imageViewHeader, url, R.drawable.img_placeholder_tablet);
        }
    }

    private void setEpisodesLoading(boolean loading) {
        // The view fields are null outside the bound view lifetime, so callbacks arriving then are
        // ignored here.
        if (recyclerViewEpisodes != null) {
            // Swapping adapters shows placeholder rows while episodesAdapter keeps its items.
            recyclerViewEpisodes.setAdapter(loading ? loadingAdapter : episodesAdapter);
        }
    }

    final void setEmptyVisible(boolean visible) {
        if (textViewEmpty != null) {
            textViewEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dims the episode list and shows the overlay above it
     *
     * @param dim true to dim the episode list, false to restore it
     */
    private void dimEpisodes(boolean dim) {
        viewOverLay.setVisibility(dim ? View.VISIBLE : View.GONE);
        ViewAnimations.fadeTo(recyclerViewEpisodes, dim ? 0.2f : 1.0f);
    }

    @OnClick(R.id.seasonview)
    public void onSeasonSelectorClicked(SeasonView seasonView) {
        // The season list visibility is read at click time. If the list was hidden, the episodes
        // are dimmed; if it was shown, they are restored.
        boolean seasonListShown = this.seasonView.recyclerViewSeasons.getVisibility() == View.VISIBLE;
        this.seasonView.setSeasonViewText(seasonListShown);
        dimEpisodes(!seasonListShown);
    }

    @Override
    public final void onSeasonClick(View view, SeasonObject season) {
        // Without a video, nothing is loaded and the dimming is not reset either.
        if (videoObject == null) {
            return;
        }

        // A null season skips loading but still falls through to restore the episode list.
        if (season != null) {
            loadHeaderImage(season.getImages());
            Context context = view.getContext();
            String programId = videoObject.getParentSeriesOID();

            // Cancelling here keeps a slower query for the previous season from filling the list
            // after this one.
            if (broadcastsSubscription != null) {
                broadcastsSubscription.unsubscribe();
                broadcastsSubscription = null;
            }

            if (!TextUtils.isEmpty(programId)) {
                setEpisodesLoading(true);
                // Hides the empty text while loading. onCompleted shows it again if no episodes
                // arrived.
                setEmptyVisible(false);

                BroadcastWriter.getInstance();
                String id = season.getId();
                Observable<List<EpgBroadcast>> episodesObservable;
                if (TextUtils.isEmpty(programId)) {
                    episodesObservable = Observable.error(new IllegalArgumentException("ProgramId of EpgBroadcast cannot be null or empty"));
                } else {
                    String path;
                    if (!TextUtils.isEmpty(id)) {
                        // The path is the program id and the season id, for example "p1" and "s2"
                        // give "p1/s2". An empty season id, as on the placeholder season, leaves
                        // just "p1".
                        path = programId + "/" + id;
                        if (!TextUtils.isEmpty("")) {
                            path = path + "/";
                        }
                    } else {
                        path = programId;
                    }
                    episodesObservable = CursorQuery.query(context, EpgBroadcast.class,
                            Uri.withAppendedPath(BroadcastsContentProvider.programUri, path), true);
                }

                // Each emitted broadcast list first passes through findEpisodeBroadcast, so the
                // pending episode id is checked against every season loaded.
                broadcastsSubscription = episodesObservable.map(this::findEpisodeBroadcast).compose(new LogoutAction())
                        .subscribe(new SimpleSubscriber<Pair<List<EpgBroadcast>, EpgBroadcast>>() {
                    @Override
                    public void onNext(Pair<List<EpgBroadcast>, EpgBroadcast> result) {
                        // The list is replaced on every emission of the query.
                        episodesAdapter.setItems(result.first);
                        if (result.second != null) {
                            VideoObject selectedEpisode = result.second;
                            // Stays 0 when the selected broadcast is not found in the adapter, so
                            // the list then scrolls to the top.
                            int itemPosition = 0;
                            for (int i = 0; i < episodesAdapter.getItemCount(); i++) {
                                if (((VideoObject) episodesAdapter.items.get(i)).equals(selectedEpisode)) {
                                    itemPosition = i;
                                    break;
                                }
                            }
                            // Move the list to the position of the selected episode
                            layoutManager.scrollToPosition(itemPosition);
                            onSelectedEpisodeScrolled();
                            episodesAdapter.selectedEpisode = result.second;
                            // Notify the adapter's observers of the changed selection
                            episodesAdapter.notifyDataSetChanged();
                        }
                        // The loading rows are removed after each emission, and recommendations
                        // are then loaded from this season's broadcasts.
                        setEpisodesLoading(false);
                        if (recommendations != null) {
                            recommendations.loadRecommendations(programId, result.first);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        setEpisodesLoading(false);
                        // The empty text appears only after the query completes with no episodes.
                        if (episodesAdapter.getItemCount() == 0) {
                            setEmptyVisible(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        setEpisodesLoading(false);
                        // The error dialog is shown only if the list has nothing to display.
                        if (episodesAdapter.getItemCount() <= 0) {
                            ErrorDialogBuilder.create(context)
                                    .setTitle(R.string.program_detail_error_episodes_title)
                                    .setMessage(R.string.program_detail_error_episodes_body)
                                    .setError(e)
                                    .build()
                                    .show();
                        }
                    }
                });

                registerSubscription(broadcastsSubscription);
            }
        }

        // Restores the episode list after any pick, including a pick made from the open season
        // list.
        dimEpisodes(false);
    }

    @Override
    public final void onPlayEpisode(EpisodeView episodeView, VideoObject videoObject) {
        startPlayback(episodeView, videoObject);
    }

    @Override
    public final void onFavoriteToggled(FavoriteButton favoriteButton, boolean favorite, long animationDuration) {
        // The favorite is keyed on the parent series id in the parentSeriesOID group, with the
        // program name as its label.
        toggleFavorite(favoriteButton, videoObject.getProgramName(), videoObject.getParentSeriesOID(), FavoritesSchema.FavoriteGroup.parentSeriesOID, favorite);
    }

    /**
     * Called with the video title when the view is created, and again with the program name when
     * the seasons arrive.
     */
    abstract void showTitle(String title);

    /**
     * Called after the episode list moved to the selected episode; subclasses may react to it
     */
    protected void onSelectedEpisodeScrolled() {
    }

    /**
     * While recommendations are shown, the list gets bottom padding equal to the recommendation
     * footer height, so its last rows keep room at the bottom. onHidden sets the padding back to
     * zero.
     */
    @Override
    public final void onShown() {
        recyclerViewEpisodes.setPadding(
                recyclerViewEpisodes.getPaddingLeft(),
                recyclerViewEpisodes.getPaddingTop(),
                recyclerViewEpisodes.getPaddingRight(),
                (int) recyclerViewEpisodes.getResources().getDimension(R.dimen.recommendations_detail_footer_height));
    }

    @Override
    public final void onHidden() {
        recyclerViewEpisodes.setPadding(
                recyclerViewEpisodes.getPaddingLeft(),
                recyclerViewEpisodes.getPaddingTop(),
                recyclerViewEpisodes.getPaddingRight(),
                0);
    }
}
