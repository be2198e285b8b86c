/*
 * Builds the My Stievie screen as one RecyclerView list made of consecutive sections: favorites,
 * recommendation sections, and channel sections, plus loading, ad and empty-state rows.
 * updateItems rebuilds a flat item list from the section objects, recomputes cumulative section
 * boundaries in positions and dispatches a DiffUtil result. getItemCount, getItemViewType,
 * onBindViewHolder and the helper queries map a global position to a section by scanning those
 * boundaries and subtracting the section start. Callers change section fields or loading flags and
 * must then call updateItems before the list shows the change. Nested types track recommendation
 * impressions once, carry favorite data and define the callbacks handed to view holders.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ChannelSection;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.FavoriteSection;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ShowAllOrLessListener;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ActionHeaderViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.AdvancedProductionViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.BasicViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ChannelHeaderViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.HeaderViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.PlainViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ProductionViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.PvrButtonViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ShowAllOrLessViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.SimpleViewHolder;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationProductions;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.adapters.diff.ListDiffCallback;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.recommendations.adapters.sections.RecommendationsAdapter;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;

public final class MyStievieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read from resources in the constructor and passed to FavoriteSection as its collapsed-size
     * limit.
     */
    public final int showMoreLimit;
    /**
     * Full row width in grid columns, used by spanSizeLookup for every row that is not a single
     * cell.
     */
    final int columnCount;

    public final LayoutInflater inflater;
    public final FavoriteSection favoritesSection;
    public final ImageLoader glideRequestManager;

    /**
     * When true, updateItems reserves one extra row just before channel start, and getItemViewType
     * reports it as TYPE_AD because it lies past every recommendation end.
     */
    private boolean hasLoadingFooter;
    public boolean isChannelLoading;
    public boolean isFavoritesLoaded;

    /**
     * Derived once from the current user at construction; a null user makes both flags false.
     */
    final boolean isSubscriber;
    private final boolean isPremium;

    private final ItemEventListener itemEventListener;
    private final SectionActionListener sectionActionListener;
    private final SubscriptionManager subscriptionManager;

    private List<Object> items;
    public SparseArray<RecommendationsAdapter> recommendationSections;
    public List<ChannelSection> productionSections;
    /**
     * Cumulative end offsets: index 0 is where favorites end, 1 and 2 the ends of the
     * recommendation sections, 3 where channels start, and each later entry the end of one channel
     * section. The last entry is always the item count.
     */
    public List<Integer> positions = new ArrayList<>(); // [ fav_end, rec_end_1, rec_end_2, content_start, ...]

    public RecommendationProductions recommendationsFirst;
    public RecommendationProductions recommendationsSecond;
    public RecommendationImpressionSender firstRecommendationSender;
    public RecommendationImpressionSender secondRecommendationSender;

    public MyStievieAdapter(final Context context,
                            @NonNull final ImageLoader requestManager,
                            ItemEventListener itemEventListener,
                            SectionActionListener sectionActionListener,
                            @NonNull SubscriptionManager subscriptionManager) {
        showMoreLimit = context.getResources().getInteger(R.integer.my_stievie_show_more_limit);
        columnCount = context.getResources().getInteger(R.integer.my_stievie_column_count);
        hasLoadingFooter = false;
        isChannelLoading = false;
        isFavoritesLoaded = false;

        GigyaUser user = UserRepository.getInstance().getUser();
        isSubscriber = user != null && user.hasPvr();
        isPremium = user != null && user.hasPremiumSubscription();

        // Four zero slots are created up front so updateItems can overwrite them with set() by
        // index.
        positions.add(POSITION_FAV_END, 0);
        positions.add(POSITION_REC_END_1, 0);
        positions.add(POSITION_REC_END_2, 0);
        positions.add(POSITION_CHANNEL_START, 0);

        inflater = LayoutInflater.from(context);
        glideRequestManager = requestManager;
        this.itemEventListener = itemEventListener;
        this.sectionActionListener = sectionActionListener;
        this.subscriptionManager = subscriptionManager;
        productionSections = null;
        favoritesSection = new FavoriteSection(showMoreLimit);
        recommendationSections = null;

        // The first call runs with both loading flags false, so a loading-favorites row is added.
        updateItems();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view;
        // Each view type maps to one layout and holder; an unknown type throws, so every value
        // getItemViewType returns must appear here.
        switch (viewType) {
            case TYPE_HEADER:
            case TYPE_ACTION_HEADER:
                view = inflater.inflate(R.layout.listitem_my_stievie_header, parent, false);
                // Header and action header share a layout and differ only in the holder class.
                if (viewType == TYPE_ACTION_HEADER) {
                    return new ActionHeaderViewHolder(view);
                }
                return new HeaderViewHolder(view);
            case TYPE_CHANNEL_HEADER:
                view = inflater.inflate(R.layout.listitem_my_stievie_channel_header, parent, false);
                return new ChannelHeaderViewHolder(view, this.glideRequestManager);
            case TYPE_FAVORITES:
                view = inflater.inflate(R.layout.listitem_my_stievie_favorite, parent, false);
                return new AdvancedProductionViewHolder(view, this.glideRequestManager, this.itemEventListener, this.subscriptionManager);
            case TYPE_PROGRAM:
                view = inflater.inflate(R.layout.listitem_my_stievie_program, parent, false);
                return new ProductionViewHolder<>(view, this.glideRequestManager, this.itemEventListener, this.subscriptionManager);
            case TYPE_SHOW_ALL:
            case TYPE_SHOW_LESS:
                view = inflater.inflate(R.layout.listitem_my_stievie_show_all_less, parent, false);
                return new ShowAllOrLessViewHolder(sectionActionListener, view);
            case TYPE_PVR_BUTTON:
                view = inflater.inflate(R.layout.listitem_my_stievie_pvr_button, parent, false);
                return new PvrButtonViewHolder(view);
            case TYPE_AD:
                view = inflater.inflate(R.layout.listitem_my_stievie_ad, parent, false);
                return new PlainViewHolder(view);
            case TYPE_EMPTY_FAVORITE:
                // Premium users get a different empty-favorites layout.
                view = inflater.inflate(isPremium ? R.layout.listitem_my_stievie_favorite_empty_premium : R.layout.listitem_my_stievie_favorite_empty, parent, false);
                return new BasicViewHolder(view);
            case TYPE_LOADING_FAVORITES:
                // TYPE_LOADING_CHANNEL shares this value
                view = inflater.inflate(R.layout.listitem_my_stievie_loading, parent, false);
                return new SimpleViewHolder(view);
            case TYPE_LOADING_CHANNEL_HEADER:
                view = inflater.inflate(R.layout.listitem_my_stievie_loading_header, parent, false);
                return new SimpleViewHolder(view);
        }
        throw new IllegalArgumentException("No such viewtype");
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int index) {

        // Favorites always start at position 0, so the global index is compared directly with the
        // favorites end.
        if (index < positions.get(POSITION_FAV_END)) {
            FavoriteSection section = favoritesSection;
            if (holder instanceof AdvancedProductionViewHolder) {
                // offsets[1] ends the header and PVR button rows, so subtracting it gives the
                // index into favorites; with offsets[1] = 2, position 4 binds favorite 2.
                int favoriteIndex = index - section.offsets[1];
                EpgProduction epgProduction = (section.favorites != null && favoriteIndex < section.favorites.size() ? section.favorites.get(favoriteIndex) : null)
                        .getEpgProduction();
                ((AdvancedProductionViewHolder) holder).bind(epgProduction);
                return;
            }
            if (holder instanceof ShowAllOrLessViewHolder) {
                ((ShowAllOrLessViewHolder) holder).bind(section, section.showAll);
                return;
            }
            // Only the header needs binding here; loading and empty rows have nothing to fill.
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.showTitle();
                headerViewHolder.textViewTitle.setText(R.string.my_stievie_favorites);
            }
            return;
        }

        // The first recommendation section whose end exceeds the index owns it, and its start is
        // the previous entry, which is the favorites end for section 0. With positions [6, 10, 15,
        // ...], index 12 binds section 1 at local position 2.
        if (recommendationSections != null && index < positions.get(POSITION_CHANNEL_START)) {
            for (int i = 0; i < recommendationSections.size(); i++) {
                if (index < positions.get(i + 1)) {
                    int positionInItem = index - positions.get(i);
                    recommendationSections.get(i).bindViewHolder(holder, positionInItem);
                    break;
                }
            }
        }

        // Channel section i spans positions[3 + i] up to positions[4 + i]; with [.., 20, 28, 33],
        // index 30 is section 1, local position 2.
        if (productionSections != null && index >= positions.get(POSITION_CHANNEL_START)) {
            for (int i = 0; i < productionSections.size(); i++) {
                if (index < positions.get(i + POSITION_CHANNEL_START + 1)) {
                    int positionInItem = index - positions.get(i + POSITION_CHANNEL_START);
                    productionSections.get(i).bind(holder, positionInItem);
                    break;
                }
            }
        }
    }

    @Override
    public final int getItemViewType(final int position) {

        if (position < positions.get(POSITION_FAV_END)) {
            FavoriteSection section = favoritesSection;
            // The favorites offsets are cumulative ends within the section in this order: header,
            // PVR button, favorite cells, show all, show less. Anything past them is an
            // empty-state or loading row.
            if (position < section.offsets[0]) {
                return TYPE_HEADER;
            }
            if (position < section.offsets[1]) {
                return TYPE_PVR_BUTTON;
            }
            if (position < section.offsets[2]) {
                return TYPE_FAVORITES;
            }
            if (position < section.offsets[3]) {
                return TYPE_SHOW_ALL;
            }
            if (position < section.offsets[4]) {
                return TYPE_SHOW_LESS;
            }
            if (section.showEmptyState) {
                return TYPE_EMPTY_FAVORITE;
            }
            return TYPE_LOADING_FAVORITES;
        }

        // A row in this range that no recommendation section claims, such as the loading footer
        // row or the whole range when recommendations are null, falls through to the ad type.
        if (position < positions.get(POSITION_CHANNEL_START)) {
            if (recommendationSections != null) {
                for (int i = 0; i < recommendationSections.size(); i++) {
                    if (position < positions.get(i + 1)) {
                        int positionInItem = position - positions.get(i);
                        RecommendationsAdapter section = recommendationSections.get(i);
                        // Recommendation offsets are relative to the section start, hence
                        // positionInItem.
                        if (positionInItem < section.offsets[0]) {
                            return TYPE_ACTION_HEADER;
                        }
                        if (positionInItem < section.offsets[1]) {
                            return TYPE_FAVORITES;
                        }
                        if (positionInItem < section.offsets[2]) {
                            return TYPE_SHOW_ALL;
                        }
                        return TYPE_SHOW_LESS;
                    }
                }
            }
            // Also trigger when recommendations are disabled
            return TYPE_AD;
        }

        // With at least one channel section, every position past channel start must fall inside a
        // section end, otherwise this throws.
        if (!CollectionUtils.isEmpty(productionSections)) {
            for (int i = 0; i < productionSections.size(); i++) {
                if (position < positions.get(i + POSITION_CHANNEL_START + 1)) {
                    int positionInItem = position - positions.get(i + POSITION_CHANNEL_START);
                    ChannelSection section = productionSections.get(i);
                    if (positionInItem < section.offsets[0]) {
                        return TYPE_CHANNEL_HEADER;
                    }
                    if (positionInItem < section.offsets[1]) {
                        return TYPE_PROGRAM;
                    }
                    if (positionInItem < section.offsets[2]) {
                        return TYPE_SHOW_ALL;
                    }
                    return TYPE_SHOW_LESS;
                }
            }
            throw new IllegalArgumentException("item view type not found");
        }

        // The loading header is matched against the channel start.
        if (position == positions.get(POSITION_CHANNEL_START)) {
            return TYPE_LOADING_CHANNEL_HEADER;
        }

        // Any other row past channel start is the loading channel row, whose type value equals
        // TYPE_LOADING_FAVORITES.
        return TYPE_LOADING_CHANNEL;
    }

    @Override
    public final int getItemCount() {
        // Without channel section ends, the last entry is the channel start slot or the loading
        // entry added in updateItems.
        return positions.get(positions.size() - 1);
    }

    public final void updateItems() {
        // The previous list is kept so DiffUtil can compare it with the rebuilt one.
        List<Object> old = items;
        List<Object> items = new ArrayList<>();
        if (favoritesSection != null) {
            items.addAll(favoritesSection.getItems());
        }
        if (recommendationSections != null) {
            for (int i = 0; i < recommendationSections.size(); i++) {
                RecommendationsAdapter adapter = recommendationSections.get(i);
                if (adapter != null) {
                    items.addAll(adapter.buildItems());
                }
            }
        }
        if (productionSections != null) {
            for (ChannelSection section : productionSections) {
                items.addAll(section.getItems());
            }
        }

        int lastPos = 0;
        // The favorites end is the last cumulative offset of the favorites section.
        positions.set(POSITION_FAV_END, favoritesSection != null ? favoritesSection.offsets[favoritesSection.offsets.length - 1] : 0);
        if (recommendationSections != null) {
            for (int i = 0; i < recommendationSections.size(); i++) {
                RecommendationsAdapter adapter = recommendationSections.get(i);
                int recommendationSize = adapter != null ? adapter.offsets[adapter.offsets.length - 1] : 0;
                // Each recommendation end is the previous end plus that section's size; a null
                // adapter adds zero rows.
                positions.set(i + 1, positions.get(i) + recommendationSize);
                lastPos = i + 1;
            }
        }
        // lastPos stays 0 when there are no recommendations, so channels start right after
        // favorites, plus one row for the loading footer.
        positions.set(POSITION_CHANNEL_START, positions.get(lastPos) + (hasLoadingFooter ? 1 : 0));

        // keep only the fixed positions, the channel section ends are added again below
        positions.subList(POSITION_CHANNEL_START + 1, positions.size()).clear();

        if (productionSections != null) {
            for (int i = 0; i < productionSections.size(); i++) {
                ChannelSection section = productionSections.get(i);
                // Each channel section end is appended as the previous boundary plus the section's
                // last offset.
                positions.add(i + POSITION_CHANNEL_START + 1, positions.get(i + POSITION_CHANNEL_START) + section.offsets[section.offsets.length - 1]);
            }
        }

        // With neither flag set, one loading row is added at the end of favorites and channel
        // start moves by one. With favorites ending at 3 and no other sections, positions becomes
        // [4, 0, 0, 4], LOADING_FAVORITE goes to item 3, and the count is 4.
        if (!isChannelLoading && !isFavoritesLoaded) {
            positions.set(POSITION_FAV_END, positions.get(POSITION_FAV_END) + 1);
            positions.set(POSITION_CHANNEL_START, positions.get(POSITION_CHANNEL_START) + 1);
            items.add(positions.get(POSITION_FAV_END) - 1, Item.LOADING_FAVORITE);
        } else if (isChannelLoading && !isFavoritesLoaded) {
            // While channels load and favorites are not loaded, a boundary two rows past channel
            // start is inserted and the two loading rows fill that gap; channel start 10 gives
            // header item 10, loading item 11 and a count of 12.
            positions.add(POSITION_CHANNEL_START + 1, positions.get(POSITION_CHANNEL_START) + 2);
            items.add(positions.get(POSITION_CHANNEL_START + 1) - 2, Item.LOADING_CHANNEL_HEADER);
            items.add(positions.get(POSITION_CHANNEL_START + 1) - 1, Item.LOADING_CHANNEL);
        }

        // Moves are not detected. positions is already updated, so getItemCount reports the new
        // size when RecyclerView handles the dispatched changes.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(old, items), false);
        diffResult.dispatchUpdatesTo(this);

        // Stored after dispatch so the next call diffs against this list.
        this.items = items;
    }

    public final boolean isSectionHeader(final int position) {
        // True for row 0 and for any boundary value, since each boundary is where the next section
        // begins; with positions [6, 10, 15, 15], rows 6, 10 and 15 match.
        return position == 0 || positions.contains(position);
    }

    public final boolean isEmptyFavoritesPlaceholder(final int position) {
        // Row 0 is the favorites header, so only rows after it inside the favorites range count as
        // the placeholder.
        return position > 0 && position < positions.get(POSITION_FAV_END) && (favoritesSection.getFavoriteCount() == 0);
    }

    public final boolean isExpandable(final int position) {
        // A section is expandable if it has more items than it shows, or if it is already expanded
        // and can collapse.
        if (position > 0 && position < positions.get(POSITION_FAV_END)) {
            return favoritesSection.shouldShowMore() || favoritesSection.showAll;
        }

        if (recommendationSections != null && position < positions.get(POSITION_CHANNEL_START)) {
            for (int i = 0; i < recommendationSections.size(); i++) {
                // The first recommendation section whose end exceeds the position decides.
                if (position > 0 && position < positions.get(i + 1)) {
                    return recommendationSections.get(i).canShowMore() || recommendationSections.get(i).expanded;
                }
            }
        }
        if (productionSections != null && position >= positions.get(POSITION_CHANNEL_START)) {
            for (int i = 0; i < productionSections.size(); i++) {
                if (position < positions.get(i + POSITION_CHANNEL_START + 1)) {
                    return productionSections.get(i).shouldShowMore() || productionSections.get(i).showAll;
                }
            }
        }

        return false;
    }

    /**
     * Each span size is derived from the view type at that position, so it follows the current
     * positions layout.
     */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public final int getSpanSize(final int position) {
            switch (getItemViewType(position)) {
                case TYPE_PVR_BUTTON:
                case TYPE_FAVORITES:
                case TYPE_PROGRAM:
                    // PVR button, favorite and program rows are single grid cells.
                    return 1;
                case TYPE_EMPTY_FAVORITE:
                    if (isSubscriber) {
                        // A subscriber's empty-favorites row takes one column less than a full
                        // row; with columnCount 3 it spans 2.
                        return columnCount - 1;
                    } else {
                        return columnCount;
                    }
                default:
                    return columnCount;
            }
        }
    };

    /**
     * Marker objects inserted into the item list so the diff sees loading rows as items.
     */
    static class Item {
        public static final Object LOADING_FAVORITE = "LOADING_FAVORITE";
        public static final Object LOADING_CHANNEL_HEADER = "LOADING_CHANNEL_HEADER";
        public static final Object LOADING_CHANNEL = "LOADING_CHANNEL";
    }

    /**
     * View type ids; TYPE_LOADING_CHANNEL reuses the favorites loading value, so both get the same
     * holder and layout.
     */
    public static final int TYPE_HEADER = 20;
    public static final int TYPE_ACTION_HEADER = 40;
    public static final int TYPE_CHANNEL_HEADER = 30;
    public static final int TYPE_FAVORITES = 1;
    public static final int TYPE_PROGRAM = 2;
    public static final int TYPE_SHOW_ALL = 3;
    public static final int TYPE_SHOW_LESS = 7;
    public static final int TYPE_AD = 4;
    public static final int TYPE_EMPTY_FAVORITE = 21;
    public static final int TYPE_LOADING_FAVORITES = 5;
    public static final int TYPE_LOADING_CHANNEL_HEADER = 6;
    public static final int TYPE_LOADING_CHANNEL = TYPE_LOADING_FAVORITES;
    private static final int TYPE_PVR_BUTTON = 0;

    // indexes into positions
    private static final int POSITION_FAV_END = 0;
    /**
     * updateItems writes recommendation section i's end at index i + 1, so these slots hold the
     * ends of the first and second sections.
     */
    private static final int POSITION_REC_END_1 = 1;
    private static final int POSITION_REC_END_2 = 2;
    private static final int POSITION_CHANNEL_START = 3;

    /**
     * A single send action with no arguments.
     */
    public interface ImpressionCallback {
        void send();
    }

    /**
     * Reports the impressions of one recommendation set at most once per instance; the public sent
     * flag records whether it has been done.
     */
    public static final class RecommendationImpressionSender implements ImpressionCallback {
        private final Context context;
        private final RecommendationProductions productions;
        private final boolean isPersonalized;
        private final int maxItems;
        public boolean sent;

        public RecommendationImpressionSender(Context context, RecommendationProductions productions,
                                              boolean isPersonalized, int maxItems) {
            this.context = context;
            this.productions = productions;
            this.isPersonalized = isPersonalized;
            this.maxItems = maxItems;
        }

        @Override
        public final void send() {
            // When productions is null nothing is tracked and sent stays false.
            if (!sent) {
                if (productions != null) {
                    List<EpgProduction> epgProductions = productions.getRecommendations();
                    int size = epgProductions.size();
                    // Only the first maxItems recommendations are reported; 12 recommendations
                    // with maxItems 8 track the first 8.
                    if (size > maxItems) {
                        epgProductions = epgProductions.subList(0, maxItems);
                    }
                    RecommendationTracker.trackRecommendations(context, epgProductions,
                            isPersonalized, productions.getUserGroupId());
                    sent = true;
                }            }
        }

    }

    /**
     * Holder class for favorite info.
     */
    public static final class FavoriteInfo<T extends VideoObject & FavoriteObject> {
        /**
         * Which favorites group the object belongs to, chosen from its parent series OID.
         */
        public final FavoritesSchema.FavoriteGroup oidType;
        public final String channel;
        public final String favoritesId;
        public final String programName;

        public FavoriteInfo(T favoriteObject) {
            channel = favoriteObject.getChannel();
            favoritesId = favoriteObject.getFavoritesId();
            // A null or empty parent series OID selects the program group, any other value the
            // parent series group.
            oidType = TextUtils.isEmpty(favoriteObject.getParentSeriesOID()) ? FavoritesSchema.FavoriteGroup.programOID : FavoritesSchema.FavoriteGroup.parentSeriesOID;
            programName = favoriteObject.getProgramName();
        }
    }

    /**
     * Passed to the favorite and program view holders, which report item and favorite-button
     * clicks through it.
     */
    public interface ItemEventListener {
        <T extends VideoObject & TrackableVideoObject> void onItemClick(View view, T videoObject, String collectionId, String linearId);

        void onFavoriteClick(FavoriteButton favoriteButton, boolean isFavorite, FavoriteInfo favoriteInfo, long id);
    }

    /**
     * Passed to ShowAllOrLessViewHolder; the section whose toggle was used is given back so the
     * caller can change it and call updateItems.
     */
    public interface SectionActionListener {
        void onShowMore(ShowAllOrLessListener section);

        void onShowLess(ShowAllOrLessListener section);
    }
}
