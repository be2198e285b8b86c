package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen and system bar measurements, in pixels.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height of the status bar, or 0 when the system declares none.
     */
    public static int getStatusBarHeight(Context context) {
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
