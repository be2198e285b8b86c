/*
 * Row showing recording disk usage and two record buttons; tapping anywhere on it opens
 * PvrRecordingsActivity. A DiskUsagePresenter drives the usage view when the layout has one, and
 * it is disposed when the row detaches.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.content.Intent;
import android.view.View;

import be.stievie.R;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.adapters.AttachAwareViewHolder;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.activities.PvrRecordingsActivity;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.DiskUsagePresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;

public class PvrButtonViewHolder extends AttachAwareViewHolder implements View.OnClickListener {

	@BindView(R.id.diskusageview)
	DiskUsageView diskUsageView;

	@BindViews({R.id.recordbutton1, R.id.recordbutton2})
	RecordButton[] recordButtons;

	DiskUsagePresenter presenter;

	public PvrButtonViewHolder(View view) {
		super(view);

		ButterKnife.bind(this, view);

		// The disk usage view is optional in the layout, so without it presenter stays null and is
		// null-checked on detach.
		if (diskUsageView != null) {
			RecordingDownloadManager recordingDownloadManager = RecordingDownloadManager.getInstance();
			presenter = new DiskUsagePresenter(diskUsageView, recordingDownloadManager);
		}
		// Non-clickable buttons don't consume taps, so touches on them reach the row's click
		// listener.
		recordButtons[0].setClickable(false);
		recordButtons[1].setClickable(false);

		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(v.getContext(), PvrRecordingsActivity.class);
		v.getContext().startActivity(intent);
	}

	@Override
	public final void onAttached() {

	}

	@Override
	public final void onDetached() {
		if (presenter != null) {
			presenter.dispose();
		}
	}
}
