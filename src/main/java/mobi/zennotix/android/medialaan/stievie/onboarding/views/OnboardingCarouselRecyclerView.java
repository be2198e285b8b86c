/*
 * Carousel for onboarding pages that returns no item transformer and is not circular, so paging
 * stops at the first and last page instead of wrapping around. The presenter's bounds checks on
 * previous and next rely on these ends.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.views;

import android.content.Context;
import android.util.AttributeSet;

import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ItemTransformers;

public class OnboardingCarouselRecyclerView extends CarouselRecyclerView {
    public OnboardingCarouselRecyclerView(Context context) {
        super(context);
    }

    public OnboardingCarouselRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingCarouselRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ItemTransformers.ItemTransformer getItemTransformer() {
        return null;
    }

    @Override
    public final boolean isCircular() {
        return false;
    }
}
