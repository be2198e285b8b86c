/*
 * Abstract dialog fragment base that registers with the event bus for its lifetime and gathers Rx
 * subscriptions in one composite, which is cleared when the view is destroyed. While the fragment
 * is resumed, it listens for connectivity broadcasts and shows or dismisses an offline snackbar.
 * onCreate must run before the subscription or connectivity members are used. onResume samples the
 * connection state and registers the receiver, and onPause unregisters it. Each broadcast is
 * compared with the stored state and routed to onConnected or onConnectionLost, which subclasses
 * may override. Subclasses can switch monitoring off through enableOfflineMonitoring.
 */
package mobi.zennotix.android.medialaan.stievie.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import be.stievie.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import mobi.zennotix.android.medialaan.stievie.application.StievieApplication;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.network.ContextCondition;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.activities.PvrRecordingsActivity;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DownloadManager;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;

public abstract class BaseFragment extends androidx.fragment.app.DialogFragment implements SubscriptionManager {

	private static final String TAG = "BaseFragment";

	private Unbinder unbinder;
	private CompositeSubscription subscriptions;

	/**
	 * Snackbar currently shown for the offline state, or null. onConnected and a tap on the
	 * snackbar both dismiss it and reset this to null.
	 */
	Snackbar offlineSnackbar;
	protected ContextCondition connectivity;

	/**
	 * Last known connection state, set in onResume and after every broadcast. It is compared with
	 * each new reading to tell whether the state actually changed.
	 */
	private boolean isConnected;

	// Broadcast-receiver for network state
	private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: stored true and the broadcast reads false gives onConnectionLost(true). A
			// second broadcast that also reads false gives onConnectionLost(false).
			boolean connectionStateChanged;
			boolean isConnected = connectivity.isAvailable(context);

			if (isConnected != BaseFragment.this.isConnected) {
				connectionStateChanged = true;
			} else {
				connectionStateChanged = false;
			}

			if (isConnected) {
				onConnected(connectionStateChanged);
			} else {
				onConnectionLost(connectionStateChanged);
			}

			// Updated only after dispatch, so the callback sees the changed flag relative to the
			// previous reading, and the next broadcast compares against this one.
			BaseFragment.this.isConnected = isConnected;

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getBus().register(this);
		subscriptions = new CompositeSubscription();
		connectivity = new ConnectivityChecker();
	}

	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		if (enableOfflineMonitoring()) {
			// Sampled before the receiver is registered, so the first broadcast after resuming is
			// compared with the state at resume time.
			isConnected = connectivity.isAvailable(getContext());
			monitorConnection();
		}
	}

	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first
		// Uses the same flag as onResume, so the receiver is unregistered only in the case where
		// it was registered.
		if (enableOfflineMonitoring()) {
			stopMonitoringConnection();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getBus().unregister(this);
	}

	@Override
	public void onDestroyView() {
		// Null when bindView was never called. Resetting it to null avoids a second unbind, which
		// the binding classes reject with IllegalStateException.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroyView();
		// clear unsubscribes every registered subscription but leaves the composite usable, so a
		// recreated view can register new ones.
		subscriptions.clear();
	}

	protected void bindView(View view) {
		unbinder = ButterKnife.bind(this, view);
	}

	@Override
	public void registerSubscription(Subscription subscription) {
		subscriptions.add(subscription);
	}

	@Override
	public void unregisterSubscription(Subscription subscription) {
		subscriptions.remove(subscription);
	}

	public void clearSubscriptions() {
		subscriptions.clear();
	}


	protected void onConnected(boolean connectionStateChanged) {
		if (offlineSnackbar != null) {
			offlineSnackbar.dismiss();
			offlineSnackbar = null;
		}
	}

	protected void onConnectionLost(boolean connectionStateChanged) {
		// Without a view there is no anchor for the snackbar, so nothing is shown.
		final View anchor = getView();
		if (anchor == null) {
			return;
		}
		// Asks whether any recordings are downloaded. If so, the indefinite snackbar offers an
		// action that opens the PVR recordings screen. Registering the subscription ties it to the
		// view's lifetime.
		registerSubscription(RecordingDownloadManager.getInstance().hasDownloads(anchor.getContext(), false)
				.compose(new mobi.zennotix.android.common.rx.transformers.LogoutAction())
				.subscribe(new RxLoggingObserver() {
					@Override
					public void onNext(Object result) {
						Boolean hasDownloads = (Boolean) result;
						Snackbar snackbar = Snackbar.make(anchor, R.string.offline_snackbar, Snackbar.LENGTH_INDEFINITE);
						if (hasDownloads) {
							snackbar.setAction(R.string.offline_snackbar_to_my_pvr, (v) -> openPvr(anchor.getContext()));
						}
						// Tapping the snackbar body dismisses it and clears the stored reference,
						// so a later onConnected has nothing left to dismiss.
						snackbar.getView().setOnClickListener((v) -> dismissSnackbar(snackbar, v));
						snackbar.show();

						offlineSnackbar = snackbar;
					}

					private void dismissSnackbar(Snackbar snackbar, View view) {
						snackbar.dismiss();
						offlineSnackbar = null;
					}
				}));
	}

	private void monitorConnection() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// When the fragment is detached, no receiver is registered, and stopMonitoringConnection
		// skips unregistering for the same reason.
		if (getActivity() != null) {
			getActivity().registerReceiver(networkStateReceiver, filter);
		}
	}

	private void stopMonitoringConnection() {
		if (getActivity() != null) {
			// unregisterReceiver throws when the receiver is not registered. The error is logged
			// instead of propagated, so onPause still completes.
			try {
				getActivity().unregisterReceiver(networkStateReceiver);
			} catch (Exception e) {
				Logger.error(TAG, "Couldn't unregister CONNECTIVITY_ACTION broadcast receiver: " + e.getMessage());
			}
		}
	}

	private static void openPvr(Context context) {
		context.startActivity(new Intent(context, PvrRecordingsActivity.class));
	}

	/**
	 * Throws when the fragment is not attached. Otherwise it reads the download manager held by
	 * the application object.
	 */
	public DownloadManager getDownloadManager() {
		if (getContext() == null) {
			throw new IllegalStateException("this fragment isn't attached to a context");
		}

		return ((StievieApplication) getContext().getApplicationContext()).downloadManager;
	}

	/**
	 * Defaults to on. Subclasses return false to skip the receiver and the offline snackbar
	 * entirely.
	 */
	protected boolean enableOfflineMonitoring() {
		return true;
	}
}
