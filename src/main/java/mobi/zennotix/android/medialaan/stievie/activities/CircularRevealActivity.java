/*
 * Base screen that reveals its content with a growing circle when first created, and hides it with
 * a shrinking circle before finishing on back press. Both animations come from
 * createRevealAnimator. The circle is centred on the "reveal_from_x"/"reveal_from_y" intent
 * extras, sized from the container's larger side and timed by a resource integer. On API 26 every
 * step is skipped, and the activity keeps the default window transition and back handling.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import be.stievie.R;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.ui.CircularReveal;

public abstract class CircularRevealActivity extends BaseActivity {
    @BindView(R.id.container_main)
    FrameLayout frameLayout;
    /**
     * Non-null while the reveal runs and reset to null when it ends, which lets startReveal refuse
     * a second concurrent run.
     */
    private Animator showAnimator;
    /**
     * Once set it stays set, so a second back press during or after the hide animation falls
     * through to the default back handling.
     */
    private Animator hideAnimator;

    // which coordinate the circle will originate from
    private int revealX;
    private int revealY;

    @BindInt(R.integer.circular_reveal_duration)
    int duration;

    @Override
    public void onStart() {
        super.onStart();
        if (!isRevealSupported()) {
            return;
        }
        // the default activity transition should be non-existent.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_reveal);
        ButterKnife.bind(this);
        if (!isRevealSupported()) {
            return;
        }
        frameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground));
        // Missing extras default to 0, so the circle then grows from the container's top-left
        // corner.
        revealX = getIntent().getIntExtra("reveal_from_x", 0);
        revealY = getIntent().getIntExtra("reveal_from_y", 0);

        // On re-creation the content is left as restored and no reveal runs.
        if (savedInstanceState == null) {
            // set invisible until reveal animation starts
            setContentVisible(false);
            // Posted so it runs after layout, when the container has a real width and height for
            // the radius.
            frameLayout.post(this::startReveal);
        }
    }

    @Override
    public void onBackPressed() {
        final Runnable runnable = this::finish;
        boolean handled = false;
        if (isRevealSupported()) {
            if (showAnimator != null && showAnimator.isRunning()) {
                // jump to the end of the reveal animation
                showAnimator.end();
            }
            // Only the first back press builds the hide animation, from full radius down to 0; the
            // activity finishes when it ends.
            if (hideAnimator == null) {
                SimpleAnimatorListener listener = new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            setVisible(false);
                        } catch (NullPointerException e) {
                            // ignored
                        }
                        runnable.run();
                    }
                };
                hideAnimator = createRevealAnimator(getRevealRadius(frameLayout), 0,
                        listener);
                handled = true;
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Returns whether an animation was started; the value is discarded when this is used as the
     * posted Runnable.
     */
    private boolean startReveal() {
        if (!isRevealSupported()) {
            return false;
        }
        if (showAnimator != null) {
            // already in progress
            return false;
        }
        SimpleAnimatorListener listener = new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                CircularRevealActivity.this.setContentVisible(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showAnimator = null;
            }
        };
        showAnimator =
                createRevealAnimator(
                        0,
                        getRevealRadius(frameLayout),
                        listener);
        return true;
    }

    private Animator createRevealAnimator(int startRadius, int endRadius,
                                          SimpleAnimatorListener listener) {
        Animator animator = CircularReveal.createCircularReveal(
                frameLayout, revealX, revealY, startRadius, endRadius, listener);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        // Started before being returned, so callers keep the reference only for state checks and
        // for ending it early.
        animator.start();
        return animator;
    }

    private void setContentVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        frameLayout.setVisibility(visibility);
    }

    private static int getRevealRadius(View view) {
        // For a 1080 x 1920 container the radius is 1920.
        return Math.max(view.getWidth(), view.getHeight());
    }

    private static boolean isRevealSupported() {
        // not supported on API 26
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }
}
