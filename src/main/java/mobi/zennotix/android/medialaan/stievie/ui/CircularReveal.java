/*
 * Builds a circular reveal animator for a view. It uses the platform ViewAnimationUtils on API 23
 * and above and the io.codetail library below it, so callers work with one Animator and the
 * standard listener type on either path.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class CircularReveal {

    public static Animator createCircularReveal(final View view, final int x, final int y, final float startRadius, final float endRadius, final Animator.AnimatorListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Animator animator = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
            if (listener != null) {
                animator.addListener(listener);
            }
            return animator;
        } else {
            // Below API 23 the library's listener has no-argument callbacks. The wrapper added
            // next forwards each of them to the matching standard callback and passes the library
            // animator as the Animator argument.
            final io.codetail.animation.SupportAnimator animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
            if (listener != null) {
                animator.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {
                        listener.onAnimationStart(animator);
                    }

                    @Override
                    public void onAnimationEnd() {
                        listener.onAnimationEnd(animator);
                    }

                    @Override
                    public void onAnimationCancel() {
                        listener.onAnimationCancel(animator);
                    }

                    @Override
                    public void onAnimationRepeat() {
                        listener.onAnimationRepeat(animator);
                    }
                });
            }
            return animator;
        }
    }

}
