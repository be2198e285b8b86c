/*
 * Onboarding dialog that reuses the PVR settings dialog with its own style, layout and tracking
 * page. It fills the screen on phones and wraps its content on tablets.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.os.Bundle;
import android.view.WindowManager;

import be.stievie.R;

import mobi.zennotix.android.common.utils.ScreenUtils;

public final class PvrIntroductionFragment extends PvrSettingsFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // override with the correct style
    setStyle(STYLE_NO_TITLE, R.style.StievieTheme_DialogFragment_PVR_Intro);
  }

  /**
   * PvrSettingsFragment.onResume reads this and getDialogHeight and writes them into the dialog
   * window's layout params.
   */
  @Override
  protected int getDialogWidth() {
    // on tablets the dialog wraps its content
    if (this.getResources().getBoolean(R.bool.isTablet)) {
      return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    // On phones the width is the measured screen width rather than MATCH_PARENT, so the dialog
    // covers the whole screen.
    return ScreenUtils.getScreenWidth(getContext());
  }

  @Override
  protected int getDialogHeight() {
    // on tablets the dialog wraps its content
    if (this.getResources().getBoolean(R.bool.isTablet)) {
      return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    return ScreenUtils.getScreenHeight(getContext());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_pvr_introduction;
  }

  @Override
  protected String getTrackingPage() {
    return "pvr/onboarding";
  }
}
