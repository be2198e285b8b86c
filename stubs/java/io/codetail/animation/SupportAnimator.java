// Stand-in for the CircularReveal library's io.codetail.animation.SupportAnimator (the circular
// reveal animator for Android versions before 6.0), with only the members the app calls.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Grows or shrinks a circular clip of a view, centred on (centerX, centerY), from one radius to
 * another. It is an {@link Animator}, so it is started, timed and cancelled like any other.
 */
public class SupportAnimator extends Animator {

    /**
     * Callbacks of the reveal, without the animator argument.
     */
    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final ValueAnimator radiusAnimator;

    SupportAnimator(final View view, final int centerX, final int centerY, final float startRadius, final float endRadius) {
        radiusAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
        radiusAnimator.addUpdateListener(animation -> {
            final float radius = (Float) animation.getAnimatedValue();
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setOval((int) (centerX - radius), (int) (centerY - radius),
                            (int) (centerX + radius), (int) (centerY + radius));
                }
            });
            view.setClipToOutline(true);
        });
        radiusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The clip is dropped once the view is fully revealed or fully hidden.
                view.setClipToOutline(false);
                view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            }
        });
    }

    public void addListener(final AnimatorListener listener) {
        radiusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    @Override
    public void start() {
        radiusAnimator.start();
    }

    @Override
    public void cancel() {
        radiusAnimator.cancel();
    }

    @Override
    public void end() {
        radiusAnimator.end();
    }

    @Override
    public long getStartDelay() {
        return radiusAnimator.getStartDelay();
    }

    @Override
    public void setStartDelay(long startDelay) {
        radiusAnimator.setStartDelay(startDelay);
    }

    @Override
    public Animator setDuration(long duration) {
        radiusAnimator.setDuration(duration);
        return this;
    }

    @Override
    public long getDuration() {
        return radiusAnimator.getDuration();
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        radiusAnimator.setInterpolator(value);
    }

    @Override
    public boolean isRunning() {
        return radiusAnimator.isRunning();
    }
}
