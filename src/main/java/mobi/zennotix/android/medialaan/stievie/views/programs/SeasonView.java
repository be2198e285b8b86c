package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.adapters.episodes.SeasonAdapter;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SeasonClickListener;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;

/**
 * Season selector of a program: a title with the selected season and, below it, the list of the
 * program's seasons, which opens and closes when the title is clicked (when there is more than one
 * season to choose from). Choosing a season closes the list and tells the listener.
 */
public class SeasonView extends LinearLayout implements SeasonClickListener {

    public final RecyclerView recyclerViewSeasons;
    public final SeasonAdapter adapter;

    private final TextView textViewTitle;
    private final ImageView imageViewToggle;
    private SeasonClickListener onSeasonSelectedListener;
    private SeasonObject selectedSeason;
    private boolean expandable = true;

    public SeasonView(Context context) {
        this(context, null);
    }

    public SeasonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeasonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_program_season, this, true);
        textViewTitle = findViewById(R.id.textview_season_title);
        imageViewToggle = findViewById(R.id.imageview_toggle_season);
        recyclerViewSeasons = findViewById(R.id.recyclerview_seasons);

        adapter = new SeasonAdapter(context);
        adapter.seasonSelectionListener = this;
        recyclerViewSeasons.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewSeasons.setAdapter(adapter);
        recyclerViewSeasons.setVisibility(GONE);
    }

    public void setOnSeasonSelectedListener(SeasonClickListener listener) {
        this.onSeasonSelectedListener = listener;
    }

    /**
     * Without more than one season to choose from, the list stays closed and the toggle is hidden.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        imageViewToggle.setVisibility(expandable ? VISIBLE : GONE);
        if (!expandable && recyclerViewSeasons.getVisibility() == VISIBLE) {
            showSeasonList(false);
        }
    }

    public SeasonObject getSelectedSeason() {
        return selectedSeason;
    }

    /**
     * The height of the title row, which stays in place while the list opens over the content.
     */
    public int getTitleHeight() {
        return textViewTitle.getHeight();
    }

    /**
     * Shows the selected season in the title and closes the list when it was shown, or opens it
     * when it was closed.
     */
    public void setSeasonViewText(boolean seasonListShown) {
        textViewTitle.setText(seasonLabel(selectedSeason));
        showSeasonList(!seasonListShown && expandable);
    }

    @Override
    public void onSeasonClick(View view, SeasonObject season) {
        selectedSeason = season;
        if (season != null) {
            adapter.selectedSeasonId = season.getId();
        }
        textViewTitle.setText(seasonLabel(season));
        if (recyclerViewSeasons.getVisibility() == VISIBLE) {
            showSeasonList(false);
        }
        if (onSeasonSelectedListener != null) {
            onSeasonSelectedListener.onSeasonClick(view, season);
        }
    }

    private void showSeasonList(boolean show) {
        ViewAnimations.expandOrCollapse(recyclerViewSeasons, show);
        ViewAnimations.setRotated(imageViewToggle, show, true);
    }

    private String seasonLabel(SeasonObject season) {
        if (season == null || season.getNumber() == null) {
            return "";
        }
        return getContext().getString(R.string.program_detail_season).replace("{season}", season.getNumber());
    }
}
