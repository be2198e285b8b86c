/*
 * Offline screen that, depending on whether any recordings are downloaded, shows either a route to
 * those downloads or a recording tip. Taps on the retry and PVR buttons are reported to the host
 * activity when it implements Listener. Connectivity monitoring from the base class is turned off
 * here. Views are bound in onCreateView before the downloads query subscribes, because its
 * callback sets their visibility.
 */
package mobi.zennotix.android.medialaan.stievie.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import mobi.zennotix.android.common.views.Button;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;

public class OfflineFragment extends BaseFragment {
	public interface Listener {
		void onRetryRequested(OfflineFragment fragment);
		void onPvrRequested(OfflineFragment fragment);
	}

	/**
	 * Stays null when the host activity does not implement Listener, and button taps are then
	 * ignored.
	 */
	private Listener listener;

	@BindView(R.id.textview_detail_action) TextView textViewDetailAction;
	@BindView(R.id.button_pvr) Button buttonPvr;
	@BindView(R.id.recordbutton) RecordButton recordButton;
	@BindView(R.id.textview_tip_title) TextView textViewTipTitle;
	@BindView(R.id.textview_tip) TextView textViewTip;

	public OfflineFragment() {}

	@Override
	protected boolean enableOfflineMonitoring() {
		// don't show the snackbar on a page that already shows an offline state
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() instanceof Listener) {
			listener = (Listener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_offline, container, false);
		bindView(view);
		// Example: with downloads, the detail text and PVR button are visible and the tip title,
		// record button and tip are gone. With no downloads, each of these is reversed. The
		// subscription is cleared with the view.
		registerSubscription(RecordingDownloadManager.getInstance().hasDownloads(view.getContext(), false)
				.compose(new mobi.zennotix.android.common.rx.transformers.LogoutAction())
				.subscribe(new RxLoggingObserver() {
					@Override
					public void onNext(Object result) {
						Boolean hasDownloads = (Boolean) result;
						textViewDetailAction.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
						buttonPvr.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
						textViewTipTitle.setVisibility(hasDownloads ? View.GONE : View.VISIBLE);
						recordButton.setVisibility(hasDownloads ? View.GONE : View.VISIBLE);
						textViewTip.setVisibility(hasDownloads ? View.GONE : View.VISIBLE);
					}
				}));
		return view;
	}

	@OnClick(R.id.button_retry)
	public void onButtonRetryClicked() {
		if (listener != null) {
			listener.onRetryRequested(this);
		}
	}

	@OnClick(R.id.button_pvr)
	public void onButtonPvrclicked() {
		if (listener != null) {
			listener.onPvrRequested(this);
		}
	}
}
