/*
 * Expanded playback controls screen built on the Cast framework's ExpandedControllerActivity. It
 * adds a tracking session listener that follows the activity's resume and pause. Its options menu
 * holds a media route item whose provider uses the app's own dialog factory.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

import androidx.core.view.MenuItemCompat;

import be.stievie.R;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import mobi.zennotix.android.medialaan.stievie.cast.StievieMediaRouteActionProvider;
import mobi.zennotix.android.medialaan.stievie.cast.StievieMediaRouteDialogFactory;
import mobi.zennotix.android.medialaan.stievie.cast.TrackingCastSessionListener;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    private static final String TAG = "ExpandedControlsActivity";

    private TrackingCastSessionListener trackingCastSessionListener;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
        View view = super.onCreateView(name, context, attributeSet);
        // This runs inside onCreateView, which can be called more than once, and each call builds
        // a new listener. Only the latest listener receives onResume and onPause.
        trackingCastSessionListener = new TrackingCastSessionListener(CastContext.getSharedInstance(context), context);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that happens before any view has been created through
        // onCreateView.
        if (trackingCastSessionListener != null) {
            trackingCastSessionListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trackingCastSessionListener != null) {
            trackingCastSessionListener.onPause();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);

        // The cast expects the menu resource to declare StievieMediaRouteActionProvider for this
        // item; any other provider throws ClassCastException here.
        StievieMediaRouteActionProvider mediaRouteActionProvider =
                (StievieMediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
        mediaRouteActionProvider.setDialogFactory(new StievieMediaRouteDialogFactory());

        // The Cast framework setup is wrapped so that its failure only logs and the menu is still
        // shown.
        try {
            com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        }
        // Returning true displays the menu, even if the route button setup failed.
        return true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
