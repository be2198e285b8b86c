/*
 * Route controller dialog fragment that creates the standard MediaRouteControllerDialog with the
 * app's dialog theme.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import be.stievie.R;

public class StievieMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context, R.style.StievieTheme_DialogFragment_MediaRouteController);
    }
}
