/*
 * Supplies the Cast framework's options: the receiver application id, and media options in which
 * both the media notification and the expanded controller open ExpandedControlsActivity. No
 * session providers are added beyond the Cast default.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.cast.ui.ExpandedControlsActivity;

public class CastOptionsProvider implements OptionsProvider {
	@Override
	public CastOptions getCastOptions(Context context) {
		NotificationOptions notificationOptions = new NotificationOptions.Builder()
				.setTargetActivityClassName(ExpandedControlsActivity.class.getName())
				.build();
		CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
				.setNotificationOptions(notificationOptions)
				.setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
				.build();

		return new CastOptions.Builder()
				.setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID")
				.setCastMediaOptions(castMediaOptions)
				.build();
	}

	@Override
	public List<SessionProvider> getAdditionalSessionProviders(Context context) {
		// Returning null adds no session providers beyond the default Cast one.
		return null;
	}
}
