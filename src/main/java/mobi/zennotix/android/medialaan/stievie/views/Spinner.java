/*
 * Lottie view that loads and plays a bundled spinner animation whenever it is attached or made
 * visible, and clears its animation when it is detached or hidden.
 */
package mobi.zennotix.android.medialaan.stievie.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;

public class Spinner extends LottieAnimationView {

    public Spinner(Context context) {
        this(context, null);
    }

    public Spinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // A zero duration is taken to mean no composition has arrived yet, so becoming visible
            // again reuses a loaded one instead of loading it anew.
            if (getDuration() == 0L) {
                loadAnimation();
            }
        } else {
            clearAnimation();
        }
    }

    private void loadAnimation() {
        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/spinner.json", this::setComposition);
        // Playback is requested right after the load call; the composition itself reaches the view
        // through the setComposition callback.
        resumeAnimation();
        playAnimation();
    }
}
