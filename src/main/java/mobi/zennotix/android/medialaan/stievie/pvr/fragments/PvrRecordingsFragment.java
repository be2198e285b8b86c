/*
 * Recordings screen that wires together presenters for the recordings list, the selected
 * recording's detail and disk usage, plus a rating-request banner. onViewCreated builds them all
 * from the inflated view and the shared RecordingDownloadManager singleton. onDestroyView
 * unsubscribes and drops the presenters. The banner survives across view recreation because
 * onResume starts its rating check. As a RatingListener, the fragment marks a rating check as
 * pending when a rating finishes.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import be.stievie.R;

import butterknife.BindView;

import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.DiskUsagePresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.RecordingDetailPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.RecordingsListPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.rating.view.RatingRequestBanner;

public class PvrRecordingsFragment extends BaseCastFragment implements RatingListener {

  /**
   * Filled by bindView in onCreateView, so both fields are set before onViewCreated hands them to
   * the disk usage presenter and the banner.
   */
  @BindView(R.id.diskusageview) DiskUsageView diskUsageView;
  @BindView(R.id.viewstub_rating_request) ViewStub viewStubRatingRequest;

  /**
   * These three presenters are non-null only between onViewCreated and onDestroyView.
   */
  private RecordingsListPresenter recordingsListPresenter;
  private RecordingDetailPresenter recordingDetailPresenter;
  private DiskUsagePresenter diskUsagePresenter;
  private RatingRequestBanner ratingRequestBanner;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_pvr_recordings, container, false);
    bindView(v);

    return v;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // Logged every time the view is created, so recreating the view counts as a new screen view.
    FirebaseAnalyticsHelper.trackScreenView(getActivity(), "recordings");

    ImageLoader imageLoader = ImageLoader.from(this);

    // Built first because the list presenter takes it and the adapter uses it as its
    // selectionListener.
    recordingDetailPresenter = new RecordingDetailPresenter(v, imageLoader);
    // The list and disk-usage presenters share this one singleton.
    RecordingDownloadManager recordingDownloadManager = RecordingDownloadManager.getInstance();
    recordingsListPresenter = new RecordingsListPresenter(v, recordingDownloadManager, recordingDetailPresenter, getCastHelper(), this, this);
    recordingsListPresenter.adapter.selectionListener = recordingDetailPresenter;

    // The disk usage presenter gets the bound DiskUsageView rather than the root view.
    diskUsagePresenter = new DiskUsagePresenter(diskUsageView, recordingDownloadManager);

    ratingRequestBanner = new RatingRequestBanner(viewStubRatingRequest);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Presenters hold views, so they are torn down with the view and rebuilt in onViewCreated.
    // Completing recordingActions ends everything still subscribed to it.
    recordingsListPresenter.subscriptions.unsubscribe();
    recordingsListPresenter.recordingActions.onCompleted();
    // Nulling the field drops the presenter's view references, so the destroyed view can be
    // collected.
    recordingsListPresenter = null;

    recordingDetailPresenter.disposables.unsubscribe();
    recordingDetailPresenter = null;

    diskUsagePresenter.dispose();
    diskUsagePresenter = null;

    // Only the running check stops. The banner field is kept because onResume calls it.
    ratingRequestBanner.presenter.stopRatingCheck();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Checked on every resume. onRatingFinished only raises ratingCheckPending, and
    // RatingRequestBanner decides when to show it.
    ratingRequestBanner.startRatingCheck();
  }

  @Override
  public final void onRatingFinished() {
    ratingRequestBanner.ratingCheckPending = true;
  }

  /**
   * Returning false turns off BaseFragment's offline monitoring for this screen.
   */
  @Override
  public boolean enableOfflineMonitoring() {
    return false;
  }
}
