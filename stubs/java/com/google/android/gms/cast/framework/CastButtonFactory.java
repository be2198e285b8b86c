// Stand-in for Google's Cast framework (play-services-cast-framework): points a media route button
// or menu item at the routes the Cast context casts to.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
    }

    /** The menu item must carry a MediaRouteActionProvider. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        }
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        provider.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        return item;
    }
}
