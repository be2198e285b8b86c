/*
 * Describes the deferred onboarding page: fixed title and description string resources, plus an
 * animation asset path chosen by the tablet flag.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items;

import be.stievie.R;

public final class DeferredItem implements OnboardingItem {

    private final boolean tablet;

    public DeferredItem(boolean tablet) {
        this.tablet = tablet;
    }

    @Override
    public String getAnimationPath() {
        // Tablets get lottie/uitgesteld.json and phones get the _mobile variant; both paths are
        // relative to the app's assets.
        if (tablet) {
            return "lottie/uitgesteld.json";
        } else {
            return "lottie/uitgesteld_mobile.json";
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.onboarding_deferred_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.onboarding_deferred_description;
    }
}
