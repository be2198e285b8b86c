/*
 * Does the view binding for OnboardingPresenter that ButterKnife.bind uses. The constructor looks
 * up each view in source and writes it into the presenter's package-visible fields, and sends
 * clicks on button_next to onButtonNextClicked through a debouncing listener. unbind undoes this
 * once.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.presenters;

import android.view.View;
import android.widget.ImageButton;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.onboarding.layouts.PageIndicatorLayout;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;

public class OnboardingPresenter_ViewBinding implements Unbinder {
    private OnboardingPresenter target;

    private View buttonNextView;

    public OnboardingPresenter_ViewBinding(final OnboardingPresenter target, View source) {
        this.target = target;

        target.recyclerviewOnboarding = Utils.findRequiredViewAsType(source, R.id.recyclerview_onboarding, "field 'recyclerviewOnboarding'", CarouselRecyclerView.class);
        // Optional lookup, so the field may be null; this is why the presenter null-checks
        // buttonPrevious.
        target.buttonPrevious = Utils.findOptionalViewAsType(source, R.id.button_previous, "field 'buttonPrevious'", ImageButton.class);
        target.pageIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.pageindicatorlayout, "field 'pageIndicatorLayout'", PageIndicatorLayout.class);
        // Kept in a field so unbind can remove the click listener later.
        buttonNextView = Utils.findRequiredView(source, R.id.button_next, "method 'onButtonNextClicked'");
        buttonNextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onButtonNextClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingPresenter target = this.target;
        // A second unbind call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerviewOnboarding = null;
        target.buttonPrevious = null;
        target.pageIndicatorLayout = null;

        // Removing the listener stops the view from keeping the presenter reachable.
        buttonNextView.setOnClickListener(null);
        buttonNextView = null;
    }
}
