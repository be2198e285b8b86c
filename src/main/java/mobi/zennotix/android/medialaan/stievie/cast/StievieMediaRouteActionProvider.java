/*
 * Makes the action provider show the app's own route button: whenever the provider asks for a
 * button, onCreateMediaRouteButton builds a StievieMediaRouteButton on the provider's context.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;

public class StievieMediaRouteActionProvider extends MediaRouteActionProvider {

    public StievieMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        return new StievieMediaRouteButton(getContext());
    }
}
