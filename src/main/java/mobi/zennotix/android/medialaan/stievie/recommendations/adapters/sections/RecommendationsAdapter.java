/*
 * Manages one recommendations section inside a larger recycler list. It keeps its own copy of the
 * productions and flattens them into a header marker, the visible productions and an optional
 * show-more/less marker. It also binds view holders at those positions. The expanded flag drives
 * visibleCount, which feeds both buildItems and the offsets array, so every change to productions
 * or expansion reruns updateOffsets. Productions past the show-more limit are reported to
 * RecommendationTracker only on the first expansion.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.adapters.sections;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ShowAllOrLessListener;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ActionHeaderViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ProductionViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ShowAllOrLessViewHolder;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;

public final class RecommendationsAdapter implements ShowAllOrLessListener {
    private final Context context;
    private final int limit;
    private final List<EpgProduction> productions;
    private final String headerText;
    private final MyStievieAdapter.ImpressionCallback impressionCallback;
    private final int showMoreLimit;
    private final int titleRes;
    private final String source;
    private boolean initialized;

    public boolean expanded;
    public String header;
    public final int[] offsets = new int[]{0, 0, 0, 0};


    public RecommendationsAdapter(final Context context, final int limit, final MyStievieAdapter.ImpressionCallback impressionCallback, final int titleRes, final String source) {
        super();
        this.context = context;
        this.productions = new ArrayList<>();
        this.limit = limit;
        this.titleRes = titleRes;
        // Only the plain recommendations title resource gets the first header text; any other
        // title resource gets the second.
        this.headerText = (this.titleRes == R.string.my_stievie_recommendations) ? "aanbevolen voor jou" : "omdat je kijkt naar";
        this.source = source;
        this.impressionCallback = impressionCallback;

        // Used as the start index of the subList in showAll, so the production count must be at
        // least this value when the section is first expanded.
        showMoreLimit = context.getResources().getInteger(R.integer.my_stievie_show_more_limit);
        updateOffsets();
    }

    /**
     * Dispatches on holder type; position is the absolute list position, which getProduction
     * shifts past the header.
     */
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProductionViewHolder) {
            ((ProductionViewHolder) holder).bind(getProduction(position), headerText, source);
        } else if (holder instanceof ShowAllOrLessViewHolder) {
            ((ShowAllOrLessViewHolder) holder).bind(this, expanded);
        } else if (holder instanceof ActionHeaderViewHolder) {
            final ActionHeaderViewHolder header = (ActionHeaderViewHolder) holder;
            // A null or empty header binds as an empty string; otherwise it is upper-cased.
            header.bindTitle(titleRes, TextUtils.isEmpty(this.header) ? "" : this.header.toUpperCase());
            header.callback = impressionCallback;
        }
    }

    @Override
    public void showAll() {
        // initialized makes the tracking run once, so collapsing and expanding again does not
        // report the same extra productions a second time.
        if(!initialized) {
            initialized = true;
            final List<EpgProduction> extraProductions = productions.subList(showMoreLimit, productions.size());
            // The boolean passed is true for every section whose title is not the plain
            // recommendations one.
            RecommendationTracker.trackRecommendations(context, extraProductions, titleRes != R.string.my_stievie_recommendations, source);
        }
        expanded = true;
        updateOffsets();
    }

    @Override
    public void showLess() {
        expanded = false;
        updateOffsets();
    }

    public List<Object> buildItems() {
        final List<Object> items = new ArrayList<>();
        // %S formats the marker text in upper case.
        items.add(String.format("%S", "HEADER_RECOMMENDATIONS"));
        final int count = visibleCount();
        for (int i = 0; i < count; i++) {
            items.add(productions.get(i));
        }
        // The marker is added while collapsed with more than limit productions, or whenever
        // expanded so the section can be collapsed again; with limit 4 and six productions
        // collapsed, the list holds header, four productions and marker, six items.
        if (canShowMore() || expanded) {
            items.add(String.format("%S", "SHOW_MORE_LESS_RECOMMENDATIONS"));
        }
        return items;
    }

    private int productionCount() {
        return productions.size();
    }

    private boolean isOverLimit() {
        return productionCount() > limit;
    }

    private EpgProduction getProduction(final int position) {
        final int offset = offsets[0];
        // offsets[0] is always 1 because the header takes position 0, so position 3 maps to
        // production index 2.
        return productions.get(position - offset);
    }

    /**
     * Copies into the owned list, so later changes to the caller's list are not seen; null empties
     * the section.
     */
    public void setProductions(final List<EpgProduction> productions) {
        this.productions.clear();
        if (productions != null) {
            this.productions.addAll(productions);
        }
        updateOffsets();
    }

    /**
     * With limit 4: three productions give 3 in either state, while six give 4 collapsed and 6
     * expanded.
     */
    private int visibleCount() {
        if (!isOverLimit()) {
            return productionCount();
        }
        if (expanded) {
            return productionCount();
        }
        return limit;
    }

    /**
     * Cumulative boundaries: the header takes position 0, productions start at offsets[0], and
     * each later entry adds one when the matching marker case holds; limit 4 with six productions
     * gives {1, 5, 6, 6} collapsed and {1, 7, 7, 8} expanded.
     */
    private void updateOffsets() {
        offsets[0] = 1;
        offsets[1] = offsets[0] + visibleCount();
        offsets[2] = offsets[1] + (canShowMore() ? 1 : 0);
        offsets[3] = offsets[2] + (expanded ? 1 : 0);
    }

    public boolean canShowMore() {
        return !expanded && isOverLimit();
    }
}
