/*
 * Hosts the onboarding screen. It captures the host as an OnboardingListener when attached,
 * inflates the onboarding layout, and hands both the view and that listener to an
 * OnboardingPresenter that lives only as long as the view. The presenter's view bindings are
 * released when the view is destroyed.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.onboarding.presenters.OnboardingPresenter;

public final class OnboardingFragment extends BaseFragment {

    private OnboardingListener listener;
    private OnboardingPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement OnboardingListener leaves listener null, and the
        // presenter then receives null.
        if (context instanceof OnboardingListener) {
            listener = (OnboardingListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        presenter = new OnboardingPresenter(view, listener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.unbinder.unbind();
        presenter = null;
    }

    public interface OnboardingListener {

        void onFinished();
    }
}
