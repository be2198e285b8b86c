/*
 * Draws the onboarding page dots as four ImageViews inflated into this horizontal, centered
 * LinearLayout. setActive moves the highlight by fading the previous step's dot to 0.2 alpha and
 * the new one to full alpha, and tracks the highlighted step in currentStep. The fourth dot is
 * hidden for users without a premium subscription, matching the three-page list the adapter builds
 * for them.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;

public class PageIndicatorLayout extends LinearLayout {

    /**
     * The step treated as highlighted before any setActive call; this class never sets the dots'
     * starting alpha itself.
     */
    private int currentStep = 0;

    @BindView(R.id.imageview_step0)
    ImageView step0;

    @BindView(R.id.imageview_step1)
    ImageView step1;

    @BindView(R.id.imageview_step2)
    ImageView step2;

    @BindView(R.id.imageview_step3)
    ImageView step3;

    public PageIndicatorLayout(Context context) {
        super(context);
        initView(context);
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PageIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setActive(int step) {
        int oldStep = currentStep;
        currentStep = step;
        // Calling with the current step does nothing. A step outside 0 to 3 is still stored but
        // fades no dot. For example, from step 0, setActive(5) dims step0 and highlights nothing,
        // and a later setActive(1) only brightens step1.
        if (oldStep != currentStep) {
            switch (oldStep) {
                case 0:
                    ViewAnimations.fadeTo(step0, 0.2f);
                    break;
                case 1:
                    ViewAnimations.fadeTo(step1, 0.2f);
                    break;
                case 2:
                    ViewAnimations.fadeTo(step2, 0.2f);
                    break;
                case 3:
                    ViewAnimations.fadeTo(step3, 0.2f);
                    break;
            }

            switch (currentStep) {
                case 0:
                    ViewAnimations.fadeTo(step0, 1f);
                    break;
                case 1:
                    ViewAnimations.fadeTo(step1, 1f);
                    break;
                case 2:
                    ViewAnimations.fadeTo(step2, 1f);
                    break;
                case 3:
                    ViewAnimations.fadeTo(step3, 1f);
                    break;
            }
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this view and
        // ButterKnife.bind(this) can find them; binding before inflating would fail.
        inflater.inflate(R.layout.view_page_indicator, this, true);
        ButterKnife.bind(this);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Skipped in the layout editor preview, where the user repository is not consulted, so all
        // four dots keep their layout visibility.
        if (!isInEditMode()) {
            final UserRepository userRepository = UserRepository.getInstance();
            final GigyaUser user = userRepository.getUser();
            final boolean hasPremiumSubscription = user != null && user.hasPremiumSubscription();
            step3.setVisibility(hasPremiumSubscription ? View.VISIBLE : View.GONE);
        }
    }
}
