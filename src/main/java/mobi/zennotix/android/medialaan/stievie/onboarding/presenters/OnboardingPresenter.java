/*
 * Runs the onboarding carousel: it binds the views, fills the carousel from the user repository,
 * marks onboarding as no longer to be shown, and listens for page changes. Clicks on previous and
 * next move the carousel one page at a time, and both go through one shared click throttle. A
 * click on next while on the last page calls the listener's onFinished instead of moving. Each
 * page change updates the indicator, the next control (animation or label) and the previous
 * button's visibility, and stores the page in lastPosition. The owner uses the public unbinder to
 * clear the bindings.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.presenters;

import android.view.View;
import android.widget.ImageButton;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;

import mobi.zennotix.android.common.views.Button;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.onboarding.OnboardingFragment;
import mobi.zennotix.android.medialaan.stievie.onboarding.adapter.OnboardingAdapter;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.onboarding.layouts.PageIndicatorLayout;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;

public class OnboardingPresenter implements CarouselRecyclerView.CarouselListener {

    public final Unbinder unbinder;
    private final OnboardingFragment.OnboardingListener listener;
    private final ThrottleTimer clickThrottle;

    @BindView(R.id.recyclerview_onboarding)
    CarouselRecyclerView recyclerviewOnboarding;

    @BindView(R.id.button_previous)
    ImageButton buttonPrevious;

    @BindView(R.id.pageindicatorlayout)
    PageIndicatorLayout pageIndicatorLayout;

    private OnboardingAdapter adapter;
    private LottieAnimationView nextAnimation;
    private Button nextButton;

    /**
     * Page shown at the previous onPositionSelected call, starting at 0; it tells when the user
     * has just left the last page.
     */
    private int lastPosition;

    public OnboardingPresenter(View view, OnboardingFragment.OnboardingListener listener) {
        // Must run first: ButterKnife fills the @BindView fields and wires the @OnClick for
        // button_next, and the next lines use recyclerviewOnboarding.
        unbinder = ButterKnife.bind(this, view);
        this.listener = listener;

        // Setup recyclerView
        adapter = new OnboardingAdapter(recyclerviewOnboarding.getContext(), UserRepository.getInstance());
        recyclerviewOnboarding.setAdapter(adapter);
        recyclerviewOnboarding.addListener(this);
        // The flag is cleared as soon as the presenter is built, not when the user finishes.
        UserRepository.getInstance().setShowOnboarding(false);
        clickThrottle = new ThrottleTimer(500L);
        // button_previous is optional in the layout, so its click is wired by hand here and only
        // when the view exists.
        if (buttonPrevious != null) {
            buttonPrevious.setOnClickListener(this::onPreviousClicked);
        }
        // button_next may be a Lottie animation or a Button depending on the layout; each field
        // stays null unless the view is of that type.
        View v = view.findViewById(R.id.button_next);
        if (v instanceof LottieAnimationView)
            nextAnimation = (LottieAnimationView) v;
        v = view.findViewById(R.id.button_next);
        if (v instanceof Button)
            nextButton = (Button) v;
    }

    private void onPreviousClicked(View view) {
        if (clickThrottle.isThrottled()) {
            return;
        }
        int currentPosition = recyclerviewOnboarding.getCurrentPosition();
        // Stays on the first page rather than going below index 0.
        if (currentPosition > 0) {
            recyclerviewOnboarding.setCurrentPosition(currentPosition - 1);
        }
    }

    @OnClick(R.id.button_next)
    public void onButtonNextClicked(View view) {
        if (clickThrottle.isThrottled()) {
            return;
        }

        int currentPosition = recyclerviewOnboarding.getCurrentPosition();
        // Last index, e.g. 4 pages give 3: on page 2 a click moves to page 3; on page 3 it does
        // not move and calls onFinished.
        int maxPosition = adapter.getItemCount() - 1;
        if (currentPosition < maxPosition) {
            recyclerviewOnboarding.setCurrentPosition(currentPosition + 1);
        }
        if (currentPosition == maxPosition && listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public final void onPositionSelected(CarouselRecyclerView carouselRecyclerView, int position) {
        // Here the value is the item count, not the last index, so the checks below compare with
        // maxPosition - 1.
        int maxPosition = adapter.getItemCount();

        // Pageindicator
        if (pageIndicatorLayout != null) {
            pageIndicatorLayout.setActive(position);
        }

        // Animation
        if (nextAnimation != null) {
            // With 4 pages, arriving at page 3 plays the animation forward; going from 3 back to 2
            // plays it in reverse. Other moves leave it untouched.
            if (position == maxPosition - 1) {
                nextAnimation.setSpeed(1.0F);
                nextAnimation.playAnimation();
            } else if (lastPosition == maxPosition - 1) {
                nextAnimation.setSpeed(-1.0F);
                nextAnimation.playAnimation();
            }
        }

        if (nextButton != null) {
            if (position == maxPosition - 1) {
                nextButton.setText(R.string.onboarding_to_app);
            } else {
                nextButton.setText(R.string.onboarding_next);
            }
        }

        // Previous button
        if (buttonPrevious != null) {
            // The previous button fades out on the first page, where it would do nothing.
            if (position == 0) {
                ViewAnimations.fadeTo(buttonPrevious, 0.0F);
            } else {
                ViewAnimations.fadeTo(buttonPrevious, 1.0F);
            }
        }

        // Must stay the last step so the reverse check above sees the page being left.
        lastPosition = position;
    }

    @Override
    public final void onScrollStateChanged(CarouselRecyclerView carouselRecyclerView, int newState) {
    }
}
