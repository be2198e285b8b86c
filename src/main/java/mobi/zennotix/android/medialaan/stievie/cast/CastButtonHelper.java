/*
 * Connects a MediaRouteButton to the Cast framework. It gets the shared CastContext, has
 * CastButtonFactory set up the button, and installs a StievieMediaRouteDialogFactory when casting
 * is supported. If either Cast call throws, the button is instead marked as not supporting
 * casting.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class CastButtonHelper {
	private static final String TAG = "CastButtonHelper";

	private final MediaRouteButton mediaRouteButton;

	private CastContext castContext;
	private CastStateListener castStateListener;

	public CastButtonHelper(Context context,
							MediaRouteButton mediaRouteButton) {
		// The two-argument form assumes casting is supported, so only a Cast framework failure can
		// disable the button.
		this(context, mediaRouteButton, true);
	}

	public CastButtonHelper(Context context,
							MediaRouteButton mediaRouteButton,
							boolean castingSupported) {
		this.mediaRouteButton = mediaRouteButton;
		// Any exception from getting the context or setting up the button is caught and logged, so
		// building this helper never fails because of Cast.
		try {
			castContext = CastContext.getInstance(context);

			CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton);
		}
		catch (Exception e) {
			Logger.errorWithThrowable(TAG, e.getMessage(), e);
			// Overwriting the parameter sends a failed setup down the else branch whatever the
			// caller passed.
			castingSupported = false;
			castContext = null;
		}

		if (castingSupported) {
			setupMediaRouteDialogFactory();
		}
		else {
			((StievieMediaRouteButton) this.mediaRouteButton).setCastingSupported(false);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	private void setupMediaRouteDialogFactory() {
		StievieMediaRouteDialogFactory stievieMediaRouteDialogFactory = new StievieMediaRouteDialogFactory();
		mediaRouteButton.setDialogFactory(stievieMediaRouteDialogFactory);
	}

	private void setupCastStateListener() {
		castStateListener = newState -> updateMediaRouteButton(newState);

		updateMediaRouteButton(castContext.getCastState());
	}

	private void updateMediaRouteButton(int castState) {
		// Hide the button when there is nothing to cast to
		if (castState == CastState.NO_DEVICES_AVAILABLE) {
			mediaRouteButton.setVisibility(View.GONE);
		}
		else {
			mediaRouteButton.setVisibility(View.VISIBLE);
		}
	}
}
