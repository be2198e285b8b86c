/*
 * Dialog for PVR preferences: one switch for mobile-data downloads and one for notifications.
 * onViewCreated loads both from UserRepository, and onDismiss writes them back, so nothing is
 * saved until the dialog closes. The background comes from a shared DrawableRequestHolder stream.
 * The window size is applied in onResume. Subclasses change the layout, tracking page and dialog
 * size through the protected getters.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.views.Switch;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.image.DrawableRequestHolder;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;

public class PvrSettingsFragment extends BaseFragment {

  @BindView(R.id.switch_mobile_data) Switch switchDownloadOverMobileNetwork;
  @BindView(R.id.switch_notifications) Switch switchNotifications;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, R.style.StievieTheme_DialogFragment_PVR_Settings);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // The switches are optional bindings, so a layout without them leaves these fields null and
    // their settings unchanged.
    if(switchNotifications != null) {
      boolean isEnabled = switchNotifications.isChecked();
      UserRepository.getInstance().setShowPvrNotifications(isEnabled);
    }

    if(switchDownloadOverMobileNetwork != null) {
      boolean isEnabled = switchDownloadOverMobileNetwork.isChecked();
      // The switch means "allow mobile data", while the stored flag means "Wi-Fi only", so the
      // value is inverted: checked stores shouldDownloadOverWifi = false.
      UserRepository.getInstance().setShouldDownloadOverWifi(!isEnabled);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    Dialog dialog = getDialog();
    if (dialog != null) {
      if (dialog.getWindow() != null) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width and height come from overridable getters. Here they are MATCH_PARENT, and
        // PvrIntroductionFragment replaces them.
        params.width = getDialogWidth();
        params.height = getDialogHeight();
        dialog.getWindow().setAttributes(params);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(getLayoutId(), container, false);
    bindView(v);

    return v;
  }

  @Override
  public void onViewCreated(final View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // Each drawable the holder emits becomes the root view's background, including any that arrive
    // after the view is shown.
    registerSubscription(DrawableRequestHolder.getInstance().getDrawable()
        .compose(new LogoutAction())
        .subscribe(new RxLoggingObserver<Drawable>() {
          @Override
          public void onNext(Drawable drawable) {
            v.setBackground(drawable);
          }
        })
    );

    if(switchDownloadOverMobileNetwork != null) {
      boolean wifiOnly = UserRepository.getInstance().shouldDownloadOverWifi();
      // This is the inverse of onDismiss: a stored Wi-Fi-only value of true shows the switch
      // unchecked.
      switchDownloadOverMobileNetwork.setChecked(!wifiOnly);
    }

    if (switchNotifications != null) {
      boolean shouldShowNotification = UserRepository.getInstance().shouldShowPvrNotifications();
      switchNotifications.setChecked(shouldShowNotification);
    }

    FirebaseAnalyticsHelper.trackScreenView(getContext(), getTrackingPage());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The holder is a singleton, so its requestedDrawable would outlive this fragment unless it is
    // reset here.
    DrawableRequestHolder.getInstance().requestedDrawable = null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Detaching and reattaching rebuilds the view with the new configuration's resources.
    // commitNow finishes the detach before the attach is queued.
    getActivity().getSupportFragmentManager().beginTransaction().detach(this).commitNow();
    getActivity().getSupportFragmentManager().beginTransaction().attach(this).commit();
  }

  protected int getLayoutId() {
    return R.layout.fragment_pvr_settings;
  }

  protected String getTrackingPage() {
    return "pvr/settings";
  }

  protected int getDialogWidth() {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  protected int getDialogHeight() {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  @OnClick(R.id.button_ok)
  public void onOkButtonClicked(View v) {
    // Dismissing this way avoids a failure when the click arrives after state is saved. onDismiss
    // then persists both switches.
    dismissAllowingStateLoss();
  }
}
