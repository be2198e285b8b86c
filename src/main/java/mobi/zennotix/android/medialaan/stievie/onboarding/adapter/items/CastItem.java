/*
 * Describes the cast onboarding page: fixed title and description string resources, plus an
 * animation asset path chosen by the tablet flag.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items;

import be.stievie.R;

public final class CastItem implements OnboardingItem {

    private final boolean tablet;

    public CastItem(boolean tablet) {
        this.tablet = tablet;
    }

    @Override
    public String getAnimationPath() {
        // Tablets get lottie/casten.json and phones get the _mobile variant; both paths are
        // relative to the app's assets.
        if (tablet) {
            return "lottie/casten.json";
        } else {
            return "lottie/casten_mobile.json";
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.onboarding_cast_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.onboarding_cast_description;
    }
}
