/*
 * Shows ten placeholder rows while content loads, all using the one layout chosen by the
 * loadingType given at construction. Each holder fades its container in and out endlessly. The
 * animation starts when the holder is created and restarts on attach if it was cleared. It is
 * cancelled and dropped on detach, so only attached rows animate. Nothing is bound per position.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Random;

import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;

public final class LoadingAdapter extends RecyclerView.Adapter {

    /**
     * One generator shared by every holder, used only for start delays.
     */
    private static final Random random = new Random();

    private LayoutInflater inflater;

    /**
     * Must be ViewType.EPISODE or ViewType.CHANNEL; any other value makes getItemViewType throw
     * IllegalArgumentException.
     */
    private int loadingType;

    public static final class ViewType {

        public static final int EPISODE = 1;
        public static final int CHANNEL = 2;

    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.linear_layout_loading)
        LinearLayout linearLayoutLoading;

        /**
         * Null while detached; startAnimation treats null as the signal to build a new animator.
         */
        ObjectAnimator animator;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            startAnimation();
        }

        public final void startAnimation() {
            // The guard makes repeat calls harmless: the constructor starts the animation, and the
            // attach callback then finds it already present.
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(linearLayoutLoading, "alpha", 1f, 0f);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(750);
                // The delay is 0, 200, 400, 600 or 800 ms, so neighbouring placeholders pulse out
                // of step.
                animator.setStartDelay(random.nextInt(5) * 200);
                animator.addListener(new SimpleAnimatorListener() {

                    @Override
                    public final void onAnimationStart(Animator animation) {
                        // A hardware layer is used only while animating; cancelling the animator
                        // on detach triggers onAnimationEnd, which removes the layer.
                        linearLayoutLoading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        linearLayoutLoading.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                });
                animator.start();
            }
        }

    }

    public LoadingAdapter(int loadingType) {
        this.loadingType = loadingType;
    }

    @Override
    public final int getItemViewType(int position) {
        switch (loadingType) {
            case ViewType.CHANNEL:
                return ViewType.CHANNEL;

            case ViewType.EPISODE:
                return ViewType.EPISODE;

            default:
                throw new IllegalArgumentException("ItemViewType was not found.");
        }
    }

    private LayoutInflater getInflater(Context context) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewType.CHANNEL:
                final View channelView = getInflater(parent.getContext()).inflate(R.layout.listitem_epg_loading, parent, false);
                return new LoadingViewHolder(channelView);

            case ViewType.EPISODE:
                final View episodeView = getInflater(parent.getContext()).inflate(R.layout.listitem_episode_loading, parent, false);
                return new LoadingViewHolder(episodeView);

            default:
                throw new IllegalArgumentException("ViewType was not found");
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        final LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);
        viewHolder.startAnimation();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        final LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
        super.onViewDetachedFromWindow(viewHolder);

        if (viewHolder.animator != null) {
            viewHolder.animator.cancel();
            // Nulling the field lets startAnimation build a fresh animator, with a new random
            // delay, on the next attach.
            viewHolder.animator = null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholders have nothing to bind
    }

    @Override
    public final int getItemCount() {
        return 10;
    }
}
