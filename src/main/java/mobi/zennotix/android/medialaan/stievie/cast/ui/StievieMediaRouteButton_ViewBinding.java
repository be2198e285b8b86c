/*
 * Loads the route button's stroke colours and stroke width from resources into its bound fields.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import be.stievie.R;

import butterknife.Unbinder;

public class StievieMediaRouteButton_ViewBinding implements Unbinder {

    public StievieMediaRouteButton_ViewBinding(StievieMediaRouteButton target) {
        this(target, target.getContext());
    }

    @Deprecated
    public StievieMediaRouteButton_ViewBinding(StievieMediaRouteButton target, View source) {
        this(target, source.getContext());
    }

    public StievieMediaRouteButton_ViewBinding(StievieMediaRouteButton target, Context context) {

        // Uses getDimensionPixelSize, which yields whole pixels for the stroke width.
        Resources res = context.getResources();
        target.strokeProgressDevicesColor = ContextCompat.getColor(context, R.color.cast_icon_devices);
        target.strokeProgressNoDevicesColor = ContextCompat.getColor(context, R.color.cast_icon_no_devices);
        target.strokeWidth = res.getDimensionPixelSize(R.dimen.play_button_stroke_width);
    }

    /**
     * There is nothing to release, because only resource values were copied.
     */
    @Override
    public void unbind() {
    }
}
