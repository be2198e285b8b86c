/*
 * Loads the fill colour for StievieDarkMediaRouteButton after the base binding has loaded the
 * stroke colours and width.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import be.stievie.R;

public class StievieDarkMediaRouteButton_ViewBinding extends StievieMediaRouteButton_ViewBinding {

    public StievieDarkMediaRouteButton_ViewBinding(StievieDarkMediaRouteButton target) {
        this(target, target.getContext());
    }

    @Deprecated
    public StievieDarkMediaRouteButton_ViewBinding(StievieDarkMediaRouteButton target, View source) {
        this(target, source.getContext());
    }

    public StievieDarkMediaRouteButton_ViewBinding(StievieDarkMediaRouteButton target, Context context) {
        // The superclass constructor sets the inherited stroke fields first; this constructor then
        // adds the fill colour.
        super(target, context);

        target.fillColor = ContextCompat.getColor(context, R.color.cast_icon_background);
    }
}
