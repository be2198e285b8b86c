/*
 * Shows the empty-state layout for the recordings screen and turns off BaseFragment's offline
 * monitoring.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;

public final class PvrNoRecordingsFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_pvr_no_recordings, container, false);
  }

  @Override
  public boolean enableOfflineMonitoring() {
    return false;
  }
}
