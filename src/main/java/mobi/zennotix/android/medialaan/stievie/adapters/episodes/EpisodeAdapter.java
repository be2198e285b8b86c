/*
 * Shows episodes in EpisodeViews and keeps at most one of them selected. Each holder is built with
 * the play listener and with this adapter as its click listener, so clicks come back to
 * onEpisodeClick, which moves or clears the selection. bindItem marks the row whose episode equals
 * selectedEpisode and records its view, and setItems clears the selection. playEpisodeListener is
 * read in onCreateViewHolder, so it must be set before holders are created.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.episodes;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.adapters.list.BaseListAdapter;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.flags.BundleFlagStore;
import mobi.zennotix.android.medialaan.stievie.flags.FlagStore;
import mobi.zennotix.android.medialaan.stievie.views.programs.EpisodeView;

public final class EpisodeAdapter<T extends VideoObject & WatchHistoryObject> extends BaseListAdapter implements EpisodeView.OnEpisodeClickListener<T> {

    /**
     * One flag store shared by every EpisodeView this adapter creates.
     */
    private final FlagStore flagStore;
    public EpisodeView.OnPlayEpisodeListener<T> playEpisodeListener;
    /**
     * Matched by equals rather than identity, so a caller can preselect an equal episode before
     * the rows bind.
     */
    public T selectedEpisode;
    /**
     * The view currently highlighted, kept so its highlight can be cleared on the next click.
     */
    private EpisodeView<T> selectedView;

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object data) {
        EpisodeViewHolder<T> episodeHolder = (EpisodeViewHolder<T>) holder;
        T episode = (T) data;
        // A null selectedEpisode makes this false for every row.
        boolean selected = episode.equals(selectedEpisode);

        episodeHolder.episodeView.setEpisode(episode, selected);
        if (selected) {
            selectedView = episodeHolder.episodeView;
            // The bound instance replaces the equal one, so selectedEpisode and selectedView refer
            // to what is on screen.
            selectedEpisode = episode;
        }
    }

    @Override
    public void setItems(final List items) {
        super.setItems(items);
        // The old view may now belong to an unrelated row, so both references are dropped with the
        // items.
        selectedView = null;
        selectedEpisode = null;
    }

    // clicking the selected episode deselects it, clicking another one moves the selection
    @Override
    public void onEpisodeClick(EpisodeView<T> episodeView, T episode) {

        // Worked before the reset: clicking A while A is selected leaves nothing selected;
        // clicking B while A is selected unhighlights A and selects B.
        boolean selected = episode.equals(selectedEpisode);
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = null;
        selectedEpisode = null;
        if (!selected) {
            selectedView = episodeView;
            selectedEpisode = episode;
            if (selectedView != null) {
                selectedView.setSelected(true);
            }
        }
    }

    public EpisodeAdapter() {
        flagStore = new BundleFlagStore();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EpisodeView<T> view = new EpisodeView<T>(parent.getContext(), flagStore);
        return new EpisodeViewHolder<T>(view, playEpisodeListener, this);
    }

    public static final class EpisodeViewHolder<T extends VideoObject & WatchHistoryObject> extends RecyclerView.ViewHolder {

        final EpisodeView<T> episodeView;

        public EpisodeViewHolder(EpisodeView<T> itemView, EpisodeView.OnPlayEpisodeListener<T> playEpisodeListener, EpisodeView.OnEpisodeClickListener<T> episodeClickListener) {
            super(itemView);
            this.episodeView = itemView;

            this.episodeView.setOnPlayEpisodeListener(playEpisodeListener);
            this.episodeView.setOnClickEpisodeListener(episodeClickListener);
        }

    }

}
