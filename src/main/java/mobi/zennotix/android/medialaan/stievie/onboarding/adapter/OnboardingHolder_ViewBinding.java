/*
 * Binds an OnboardingHolder's three views. The constructor looks each one up by id in the source
 * view and assigns it to the holder's field, and unbind clears those fields.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.adapter;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import mobi.zennotix.android.common.views.TextView;

public class OnboardingHolder_ViewBinding implements Unbinder {
    private OnboardingHolder target;

    public OnboardingHolder_ViewBinding(OnboardingHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // mismatched layout fails at bind time.
        target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lottie_animation, "field 'lottieAnimationView'", LottieAnimationView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'textViewDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        OnboardingHolder target = this.target;
        // target is cleared before the fields, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lottieAnimationView = null;
        target.textViewTitle = null;
        target.textViewDescription = null;
    }
}
