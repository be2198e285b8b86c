/*
 * Supplies recommendation tiles to a RecyclerView: each position is bound to the broadcast at the
 * same index of the broadcasts list. Every holder shares one visibility subject that
 * setWatchTitleVisible pushes to, so all bound tiles show or hide their watch caption together.
 * The caller sets broadcasts, featuredBroadcast and source through the public fields, and
 * broadcasts must be set before the list asks for its count.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;

/**
 * ViewAdapter for recommendations.
 */
public final class RecommendationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final OnWatchClickListener listener;
    private final SubscriptionManager subscriptionManager;
    private final rx.subjects.BehaviorSubject<Boolean> watchTitleVisibility;

    public List<EpgBroadcast> broadcasts;

    /**
     * Only whether this is null is read here; the tile at position 0 still shows
     * broadcasts.get(0).
     */
    public EpgBroadcast featuredBroadcast;

    /**
     * Read when each holder is created, so holders made before a change keep the old value.
     */
    public String source;

    public interface OnWatchClickListener {
        void onWatchClick(View view, EpgBroadcast broadcast, String source);
    }

    public RecommendationsAdapter(final Context context,
                                  final ImageLoader imageLoader,
                                  final OnWatchClickListener listener,
                                  SubscriptionManager subscriptionManager) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.subscriptionManager = subscriptionManager;

        this.imageLoader = imageLoader;
        // Starts with false so tiles bound before any call get a hidden caption.
        this.watchTitleVisibility = rx.subjects.BehaviorSubject.create(false);
    }

    public final boolean isFeatured(final int position) {
        return this.featuredBroadcast != null && position == 0;
    }

    public final boolean hasBroadcasts() {
        // The null check comes first because getItemCount reads the list's size directly.
        return this.broadcasts != null && this.getItemCount() > 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecommendationViewHolder) {
            // Without a featured broadcast only position 0 gets caption text; with one, positions
            // 0 and 1 do, and position 0 also gets the next-episode wording through isFeatured.
            boolean showTitle = featuredBroadcast == null ? position == 0 : (position == 0 || position == 1);
            ((RecommendationViewHolder) holder).bind(broadcasts.get(position), showTitle, isFeatured(position));
        }
    }

    @Override
    public final int getItemCount() {
        return this.broadcasts.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = this.inflater.inflate(R.layout.listitem_recommendation_tile, parent, false);
        return new RecommendationViewHolder(view, imageLoader, listener, subscriptionManager, watchTitleVisibility, source);
    }

    public final void setWatchTitleVisible(boolean visible) {
        watchTitleVisibility.onNext(visible);
    }
}
