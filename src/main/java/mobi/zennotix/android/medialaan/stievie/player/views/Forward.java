/*
 * Lottie view that acts as the forward-seek button. It loads its animation from an asset each time
 * it is attached, and again when it becomes visible with no composition loaded. It clears the
 * animation when detached or hidden. A click first notifies the seek listener, then replays the
 * animation from the start.
 */
package mobi.zennotix.android.medialaan.stievie.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;

import mobi.zennotix.android.medialaan.stievie.player.listeners.SeekListener;

public class Forward extends LottieAnimationView implements View.OnClickListener {

    private SeekListener seekListener;

    public Forward(Context context) {
        super(context);
    }

    public Forward(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Forward(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadAnimation();
        // The view is its own click handler, set on attach together with the animation load.
        setOnClickListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // A duration of 0 means no composition is loaded yet, so it is loaded only once when
            // shown.
            if (getDuration() == 0) {
                loadAnimation();
            }
        } else {
            clearAnimation();
        }
    }

    private void loadAnimation() {
        // Loads asynchronously; the composition is set from the callback once parsing finishes.
        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/forward.json", this::setComposition);
    }

    @Override
    public void onClick(View v) {
        if (seekListener != null)
            seekListener.onForward();

        // Cancelling first makes repeated taps restart the animation instead of being ignored
        // while it plays.
        cancelAnimation();
        playAnimation();
    }
}
