/*
 * Moves the live tile on a tablet between its share of a percent-based layout and the full height
 * of the root view, and back. enterFullScreen saves the tile's pixel height and ratio in view
 * tags. exitFullScreen needs both tags and clears them, so an exit with no enter before it does
 * nothing. When skipAnimation is set, sizes change at once. Otherwise the fullScreen flag, set
 * beforehand through setFullScreen, picks one of two transitions: a fade that resizes the tile
 * while it is hidden, or a 400 ms animation that runs width percent and height together. Exit
 * restores the width from the percent_main_tile resource, not from the width the tile had before
 * enter.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live.helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;

public class TabletFullScreenHelper implements FullScreenController {

    @BindView(R.id.livetileview) LiveTileView liveTileView;
    /**
     * Its size is never changed here; it only gets a hardware layer for the length of the animated
     * sets.
     */
    @BindView(R.id.container_fragment) View playerFragmentView;

    private final View rootView;
    /**
     * Fixed at construction. When true, both enter and exit resize at once and ignore fullScreen.
     */
    private final boolean skipAnimation;
    //selects the animation used when entering or exiting full screen
    private boolean fullScreen;

    /**
     * rootView must contain both bound ids, and its height at enter time becomes the full-screen
     * tile height.
     */
    public TabletFullScreenHelper(View rootView, boolean skipAnimation) {
        this.rootView = rootView;
        this.skipAnimation = skipAnimation;
        ButterKnife.bind(this, this.rootView);
    }

    @Override
    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public final void enterFullScreen() {
        // Stored as a boxed Integer and a boxed Float; exitFullScreen unboxes them with (int) and
        // (float) casts, so these types must stay the same.
        liveTileView.setTag(R.id.tag_height, liveTileView.getHeight());
        liveTileView.setTag(R.id.tag_ratio, liveTileView.getRatio());
        // Captured once, at the moment of the call; the fade listener and the height animator both
        // resize to this value, for example 1200 px for a 1200 px tall root.
        final int height = rootView.getHeight();

        //no animation: apply the full-screen size directly
        if (skipAnimation) {
            liveTileView.setRatio(-1);
            // The cast requires the tile's layout params to be PercentRelativeLayout params; a
            // widthPercent of 1.0 spans the full width.
            PercentRelativeLayout.LayoutParams layoutParams =
                    (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();

            PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
            percentLayoutInfo.widthPercent = 1.0f;

            layoutParams.height = height;
            liveTileView.setLayoutParams(layoutParams);
        } else {
            // The fade runs for 250 ms, and the size changes only once the tile is fully
            // transparent.
            if (!fullScreen) {
                //fade out
                liveTileView.animate()
                        .alpha(0.0f)
                        .setDuration(250)
                        .setStartDelay(0)
                        .setListener(new SimpleAnimatorListener() {

                            // Captures the tile when the listener is built, so a later change to
                            // the field does not affect this animation.
                            private final LiveTileView tileView = liveTileView;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                tileView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Alpha jumps back to 1 in the same step as the resize, so the
                                // tile reappears already at full size.
                                tileView.setAlpha(1.0f);
                                tileView.setRatio(-1);
                                PercentRelativeLayout.LayoutParams layoutParams =
                                        (PercentRelativeLayout.LayoutParams) tileView.getLayoutParams();

                                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                                        layoutParams.getPercentLayoutInfo();
                                percentLayoutInfo.widthPercent = 1.0f;

                                layoutParams.height = height;
                                tileView.setLayoutParams(layoutParams);
                                tileView.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        }).start();
            } else {
                //animate the weight to full
                PercentRelativeLayout.LayoutParams layoutParams =
                        (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();
                // The width percent and the height grow together from their current values, for
                // example from 0.65 to 1.0 and from 500 px to 1200 px.
                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();

                ValueAnimator weightAnimator =
                        ValueAnimator.ofFloat(percentLayoutInfo.widthPercent, 1);
                weightAnimator.addUpdateListener(this::onEnterWeightUpdate);

                //animate the height to full
                ValueAnimator heightAnimator =
                        ValueAnimator.ofInt(liveTileView.getHeight(), height);
                // The ratio is cleared on the first frame rather than before start, so the tile
                // keeps its ratio through the 250 ms start delay.
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Each enter builds a new listener, so this flag starts out true for every
                    // animation.
                    private boolean firstUpdate = true;
                    private final LiveTileView tileView = liveTileView;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (firstUpdate) {
                            firstUpdate = false;
                            tileView.setRatio(-1);
                        }
                        int newHeight = (Integer) animation.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = tileView.getLayoutParams();
                        layoutParams.height = newHeight;

                        tileView.setLayoutParams(layoutParams);
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(weightAnimator, heightAnimator);
                animatorSet.setDuration(400);
                // Both animators wait 250 ms and then run for 400 ms, for 650 ms in total.
                animatorSet.setStartDelay(250);
                animatorSet.addListener(new SimpleAnimatorListener() {
                    private final View playerView = playerFragmentView;
                    private final LiveTileView tileView = liveTileView;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Both the tile and the player container use hardware layers only while
                        // the set runs.
                        tileView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        playerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tileView.setLayerType(View.LAYER_TYPE_NONE, null);
                        playerView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });

                animatorSet.start();
            }
        }
    }

    /**
     * Runs on every frame of the enter width animator. setLayoutParams must be called after
     * changing percentLayoutInfo so that the new width is laid out.
     */
    private void onEnterWeightUpdate(ValueAnimator animation) {
        float newWeight = (float) animation.getAnimatedValue();

        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();

        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        percentLayoutInfo.widthPercent = newWeight;

        liveTileView.setLayoutParams(layoutParams);
    }

    @Override
    public final void exitFullScreen() {

        //make sure we have the required tags
        if (liveTileView.getTag(R.id.tag_height) == null || liveTileView.getTag(R.id.tag_ratio) == null) {
            // Because both tags are cleared below, a repeated exit call also returns here.
            return;
        }

        int height = (int) liveTileView.getTag(R.id.tag_height);
        // The tag is removed as soon as it is read, so the saved state is used once per enter.
        liveTileView.setTag(R.id.tag_height, null);
        float ratio = (float) liveTileView.getTag(R.id.tag_ratio);
        liveTileView.setTag(R.id.tag_ratio, null);

        Resources resources = rootView.getResources();
        // With base and pbase set to 1, the resource is read as a plain fraction; for example, 65%
        // gives 0.65.
        float weight = resources.getFraction(R.fraction.percent_main_tile, 1, 1);

        // Restores the ratio, the resource width and the saved pixel height in one step.
        if (skipAnimation) {
            liveTileView.setRatio(ratio);
            PercentRelativeLayout.LayoutParams layoutParams =
                    (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
            percentLayoutInfo.widthPercent = weight;
            layoutParams.height = height;
            liveTileView.setLayoutParams(layoutParams);
        } else {
            if (!fullScreen) {
                //set the old weight
                liveTileView.setAlpha(0);
                liveTileView.setRatio(ratio);
                PercentRelativeLayout.LayoutParams layoutParams =
                        (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
                percentLayoutInfo.widthPercent = weight;
                layoutParams.height = height;
                liveTileView.setLayoutParams(layoutParams);

                // The fade-in waits 400 ms and then lasts 250 ms.
                liveTileView.animate()
                        .alpha(1)
                        .setListener(new SimpleAnimatorListener() {
                            private final LiveTileView tileView = liveTileView;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                tileView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tileView.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        })
                        .setDuration(250)
                        .setStartDelay(400)
                        .start();
            } else {
                // Width percent and height shrink together over 400 ms, with no start delay.
                PercentRelativeLayout.LayoutParams layoutParams =
                        (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();

                //animate the layout weight
                ValueAnimator weightAnimator = ValueAnimator.ofFloat(percentLayoutInfo.widthPercent, weight);
                weightAnimator.addUpdateListener(this::onExitWeightUpdate);

                // Starts at the tile's current pixel height and ends at the height saved on enter.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(liveTileView.getHeight(), height);
                heightAnimator.addUpdateListener(this::updateHeight);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(weightAnimator, heightAnimator);
                animatorSet.setDuration(400);
                animatorSet.addListener(new SimpleAnimatorListener() {
                    private final View playerView = playerFragmentView;
                    private final LiveTileView tileView = liveTileView;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        tileView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        playerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The saved ratio comes back only at the end; during the animation the
                        // tile keeps the -1 ratio, and the height animator sets its size.
                        tileView.setRatio(ratio);
                        tileView.setLayerType(View.LAYER_TYPE_NONE, null);
                        playerView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });

                animatorSet.start();
            }
        }
    }

    /**
     * Does the same work as onEnterWeightUpdate, but for the exit width animator.
     */
    private void onExitWeightUpdate(ValueAnimator valueAnimator) {
        float newWeight = (float) valueAnimator.getAnimatedValue();

        PercentRelativeLayout.LayoutParams layoutParams =
                (PercentRelativeLayout.LayoutParams) liveTileView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        percentLayoutInfo.widthPercent = newWeight;

        liveTileView.setLayoutParams(layoutParams);
    }

    /**
     * Writes each animated height into the tile's params; only exit uses it, because enter's
     * height listener must also clear the ratio on its first frame.
     */
    private void updateHeight(ValueAnimator valueAnimator) {
        int newHeight = (Integer) valueAnimator.getAnimatedValue();

        ViewGroup.LayoutParams layoutParams = liveTileView.getLayoutParams();
        layoutParams.height = newHeight;
        liveTileView.setLayoutParams(layoutParams);
    }
}
