/*
 * Describes the recording onboarding page: fixed title and description string resources, plus an
 * animation asset path chosen by the tablet flag.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items;

import be.stievie.R;

public final class PvrItem implements OnboardingItem {

    private final boolean tablet;

    public PvrItem(boolean tablet) {
        this.tablet = tablet;
    }

    @Override
    public String getAnimationPath() {
        // Tablets get lottie/opnemen.json and phones get the _mobile variant; both paths are
        // relative to the app's assets.
        if (tablet) {
            return "lottie/opnemen.json";
        } else {
            return "lottie/opnemen_mobile.json";
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.onboarding_pvr_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.onboarding_pvr_description;
    }
}
