/*
 * Static helpers animate views. expand and collapse drive the layout height through a
 * ValueAnimator, which is kept in the view's tag until it ends. Fades and scales use the view's
 * ViewPropertyAnimator and switch visibility at the start or end. Rotation flips between 0 and
 * -180 degrees, and crossFade runs a TransitionDrawable. Most durations come from the
 * expand_animation_duration integer resource; scale takes a duration from its caller.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;

/**
 * View animation helpers.
 */
public final class ViewAnimations {

    /**
     * Both directions use the expand duration resource.
     */
    public static void expandOrCollapse(final View target, final boolean expand) {

        if (expand) {
            expand(target, getExpandDuration(target));
        } else {
            collapse(target, getExpandDuration(target));
        }
    }

    private static void expand(final View v, final int duration) {

        if (v != null) {
            // A running height animator from an earlier expand or collapse is cancelled first.
            // Cancelling fires its end listeners, so a collapse's GONE and height reset happen
            // before VISIBLE is set below.
            if (v.getTag() instanceof Animator) {
                ((Animator) v.getTag()).cancel();
            }
            v.setVisibility(View.VISIBLE);
            // Measuring at the parent's exact width with unspecified height gives the full content
            // height: text wrapping to 120 pixels animates from 0 to 120. The view must have a
            // parent.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, heightSpec);

            // The view ends with that fixed pixel height rather than WRAP_CONTENT.
            final ValueAnimator animator = ValueAnimator.ofInt(0, v.getMeasuredHeight());
            animator.addUpdateListener(animation -> {
                final int value = (Integer) animation.getAnimatedValue();
                setHeightFromAnimator(v, value);
            });
            // The view's tag holds the animator while it runs, so animated views must not use
            // their tag for anything else.
            v.setTag(animator);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {

                    v.setTag(null);
                }
            });

            animator.setDuration(duration).start();
        }
    }

    /**
     * Writing the params back on each frame triggers a new layout at that height.
     */
    private static void setHeightFromAnimator(final View v, final int value) {

        final ViewGroup.LayoutParams p = v.getLayoutParams();
        p.height = value;
        v.setLayoutParams(p);
    }

    private static void collapse(final View v, final int duration) {

        if (v != null) {
            // Starts from the current laid-out height. When finished, the view is GONE and its
            // height is put back: 120 animates to 0, then the view is GONE with height 120, so a
            // later plain VISIBLE shows it at full size.
            final int initialHeight = v.getHeight();
            final ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
            animator.addUpdateListener(animation -> applyAnimatedHeight(v, animation));
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {

                    v.setVisibility(View.GONE);
                    final ViewGroup.LayoutParams p = v.getLayoutParams();
                    p.height = initialHeight;
                    v.setLayoutParams(p);
                }
            });
            // This second end listener clears the tag; both end listeners run when the animator
            // finishes or is cancelled.
            v.setTag(animator);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {

                    v.setTag(null);
                }
            });
            animator.setDuration(duration).start();
        }
    }

    private static void applyAnimatedHeight(final View v, final ValueAnimator animation) {

        final int value = (Integer) animation.getAnimatedValue();
        final ViewGroup.LayoutParams p = v.getLayoutParams();
        p.height = value;
        v.setLayoutParams(p);
    }

    public static void fadeTo(final View view, final float to) {

        if (view != null) {
            // view.animate() returns the view's single ViewPropertyAnimator, so the listener set
            // below stays on it for later animate() calls on this view until it is replaced.
            final ViewPropertyAnimator anim = view.animate().alpha(to).setDuration(getExpandDuration(view))
                    .setInterpolator(new AccelerateInterpolator());
            // A target alpha of 0 or less hides the view as GONE when done. Any higher target
            // makes the view VISIBLE at the start, so the fade-in can be seen.
            if (to <= 0) {
                anim.setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
            } else {
                anim.setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        super.onAnimationStart(animation);
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }
            anim.start();
        }
    }

    private static void rotateTo(final View view, final float to) {

        if (view != null) {
            final ViewPropertyAnimator anim = view.animate().rotation(to).setDuration(getExpandDuration(view));
            anim.start();
        }
    }

    public static void setRotated(final View view, final boolean rotated, final boolean animate) {

        // A rotated view turns to -180 degrees, half a turn counter-clockwise. With animate false
        // the view must be non-null, since only rotateTo checks for null.
        final float to = rotated ? -180.0f : 0.0f;
        if (animate) {
            rotateTo(view, to);
        } else {
            view.setRotation(to);
        }
    }

    public static void crossFade(final View view, final TransitionDrawable drawable, final boolean reverse) {

        if (reverse) {
            // The view is used only to look up the duration; reverse plays the transition
            // backwards.
            drawable.reverseTransition(getExpandDuration(view));
        } else {
            drawable.startTransition(getExpandDuration(view));
        }
    }

    public static int getExpandDuration(final View view) {

        // Needs a non-null view to reach its resources.
        return view.getResources().getInteger(R.integer.expand_animation_duration);
    }

    public static int getScaleDuration(final View view) {

        return view.getResources().getInteger(R.integer.scale_animation_duration);
    }

    public static void scale(final ImageView imageView, final boolean scaleUp, final int duration) {

        if (imageView != null) {
            final ViewPropertyAnimator anim = imageView.animate();
            anim.setDuration(duration);
            // Puts the pivot at the centre using integer halves: a width of 101 gives 50.
            imageView.setPivotX(imageView.getWidth() / 2);
            imageView.setPivotY(imageView.getHeight() / 2);
            // Scaling up shows the view at the start, and scaling down to 0 hides it as GONE at
            // the end. Each scale starts from the view's current scale.
            if (scaleUp) {
                anim.scaleX(1.0f);
                anim.scaleY(1.0f);
                anim.setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {

                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                anim.scaleX(0.0f);
                anim.scaleY(0.0f);
                anim.setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {

                        imageView.setVisibility(View.GONE);
                    }
                });
            }
            anim.start();
        }
    }

    /**
     * Calls fadeTo with full or zero alpha, so hiding ends with the view GONE.
     */
    public static void fade(final View view, final boolean show) {

        if (show) {
            fadeTo(view, 1.0f);
        } else {
            fadeTo(view, 0.0f);
        }
    }
}
