/*
 * Route button variant whose background fill colour comes from a colour resource, on top of the
 * base button's drawing.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.content.Context;
import android.util.AttributeSet;

import be.stievie.R;

import butterknife.BindColor;

public class StievieDarkMediaRouteButton extends StievieMediaRouteButton {
    @BindColor(R.color.cast_icon_background)
    int fillColor;

    public StievieDarkMediaRouteButton(Context context) {
        super(context);
    }

    public StievieDarkMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StievieDarkMediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // Calling super.init first binds fillColor and creates fillPaint; only then can the fill
        // colour be applied.
        super.init(context);
        fillPaint.setColor(fillColor);
    }
}
