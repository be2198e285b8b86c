/*
 * Makes the media route framework open StievieMediaRouteControllerDialogFragment, instead of the
 * default controller dialog, each time it asks this factory for one.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteControllerDialogFragment;

public class StievieMediaRouteDialogFactory extends MediaRouteDialogFactory {
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new StievieMediaRouteControllerDialogFragment();
    }
}
