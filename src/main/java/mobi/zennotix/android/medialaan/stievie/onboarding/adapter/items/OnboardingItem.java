/*
 * One onboarding page: a Lottie asset path plus title and description string resource ids.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter.items;

public interface OnboardingItem {

    String getAnimationPath();

    int getTitleRes();

    int getDescriptionRes();
}
