/*
 * Shows the geoblocking notice as an untitled dialog fragment and, when it is dismissed, stores
 * whether it should appear again. The stored flag is the inverse of the do-not-show checkbox's
 * activated state, and it is saved only if the checkbox view was bound. Pressing OK dismisses the
 * dialog, which leads to that same save.
 */
package mobi.zennotix.android.medialaan.stievie.errors;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.views.Checkbox;

public class GeoblockingErrorFragment extends BaseFragment {

    // <editor-fold desc="Fields">
    @BindView(R.id.checkbox_do_not_show)
    Checkbox checkboxDoNotShow;

    // </editor-fold>

    // <editor-fold desc="Lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.StievieTheme_DialogFragment_Geoblocking);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (checkboxDoNotShow != null) {

            // Example: an activated checkbox stores false, so the dialog is not to be shown again.
            boolean showGeoblocking = !checkboxDoNotShow.isActivated();
            UserRepository.getInstance().setShowGeoblockingDialog(showGeoblocking);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_geoblocking_error, container, false);
        bindView(rootView);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // detach and re-attach the fragment so its view is rebuilt
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).commitNow();
        // The detach has already run through commitNow, so this attach recreates the view with
        // onCreateView for the new configuration; allowing state loss keeps it from failing if
        // state is already saved.
        getActivity().getSupportFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
    }

    // </editor-fold>

    // <editor-fold desc="Listeners">

    @OnClick(R.id.button_ok)
    public void onOkButtonClicked(View v) {
        dismissAllowingStateLoss();
    }

    // </editor-fold>

}
