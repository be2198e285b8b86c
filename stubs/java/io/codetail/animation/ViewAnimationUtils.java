// Stand-in for the CircularReveal library's io.codetail.animation.ViewAnimationUtils, with only
// the member the app calls.
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * A reveal of the view, not yet started.
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
