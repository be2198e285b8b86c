/*
 * Lists seasons with a single selection held as selectedSeasonId. A tap goes from the holder's
 * onSeasonSelected to onSeasonClick, which records the id, rebinds every row and passes the click
 * to seasonSelectionListener once the checkmark scale duration has passed. bindItem points each
 * holder back at this adapter, shows or animates its checkmark, fills in the season label and
 * applies the selected or plain text style. seasonSelectionListener must be set before that delay
 * ends, because the dispatch does not check it for null.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.episodes;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.adapters.list.BaseListAdapter;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SeasonClickListener;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;

public final class SeasonAdapter extends BaseListAdapter implements SeasonClickListener {

    private final LayoutInflater inflater;
    public SeasonClickListener seasonSelectionListener;
    /**
     * Null means no season is selected; each season's id must be non-null, since getId() is the
     * receiver of equals.
     */
    public String selectedSeasonId;

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object data) {
        SeasonViewHolder seasonHolder = (SeasonViewHolder) holder;
        SeasonObject season = (SeasonObject) data;
        boolean selected = season.getId().equals(selectedSeasonId);

        // Set on every bind so row clicks always come back to this adapter.
        seasonHolder.listener = this;
        // animate the checkmark only when the same season is rebound with a new selection state
        if (seasonHolder.season == null || !seasonHolder.season.equals(season)) {
            seasonHolder.imageviewCheckMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        } else if (seasonHolder.selected && !selected && seasonHolder.imageviewCheckMark != null) {
            ViewAnimations.scale(seasonHolder.imageviewCheckMark, false, ViewAnimations.getScaleDuration(seasonHolder.imageviewCheckMark));
        } else if (!seasonHolder.selected && selected && seasonHolder.imageviewCheckMark != null) {
            ViewAnimations.scale(seasonHolder.imageviewCheckMark, true, ViewAnimations.getScaleDuration(seasonHolder.imageviewCheckMark));
        }

        // Stored only after the comparisons so the next bind can tell what changed.
        seasonHolder.season = season;
        seasonHolder.selected = selected;
        // The label is the string resource with {season} replaced by getNumber(); a template
        // "Season {season}" with number 3 gives "Season 3".
        seasonHolder.textViewSeason.setText(season != null ? seasonHolder.itemView.getContext().getString(R.string.program_detail_season).replace("{season}", seasonHolder.season.getNumber()) : "");
        if (seasonHolder.selected) {
            // The setTextAppearance overload without a Context exists only from API level M, so
            // older versions need the Context form.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                seasonHolder.textViewSeason.setTextAppearance(seasonHolder.textViewSeason.getContext(),
                        R.style.StievieTheme_ProgramDetail_TextView_Seasons_Selected);
            } else {
                seasonHolder.textViewSeason.setTextAppearance(R.style.StievieTheme_ProgramDetail_TextView_Seasons_Selected);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                seasonHolder.textViewSeason.setTextAppearance(seasonHolder.textViewSeason.getContext(),
                        R.style.StievieTheme_ProgramDetail_TextView_Seasons);
            } else {
                seasonHolder.textViewSeason.setTextAppearance(R.style.StievieTheme_ProgramDetail_TextView_Seasons);
            }
        }
    }

    public SeasonAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onSeasonClick(View view, final SeasonObject season) {
        // Replacing the single id is what keeps only one season selected.
        selectedSeasonId = season.getId();

        // refresh all rows so the checkmark moves to the new season
        notifyDataSetChanged();

        // let the checkmark animation finish before reporting the selection
        view.postDelayed(() -> dispatchSeasonClick(view, season), ViewAnimations.getScaleDuration(view));
    }

    private void dispatchSeasonClick(View view, SeasonObject season) {
        seasonSelectionListener.onSeasonClick(view, season);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.listitem_season, parent, false);
        return new SeasonViewHolder(itemView);
    }

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textview_season)
        TextView textViewSeason;
        @BindView(R.id.imageview_checkmark)
        ImageView imageviewCheckMark;

        /**
         * The season at the last bind; null before the first bind, so earlier clicks are ignored.
         */
        private SeasonObject season;
        /**
         * Selection state at the last bind, which decides whether the checkmark scales in or out.
         */
        private boolean selected;
        private SeasonClickListener listener;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.textview_season)
        public void onSeasonSelected(View v) {
            if (listener != null && season != null) {
                listener.onSeasonClick(v, season);

            }
        }
    }

}
