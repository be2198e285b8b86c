package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.DimenRes;

/**
 * Screen and resource measurements, in pixels.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The size of the area the app can use: the whole display less the system bars it does not
     * draw under.
     */
    public static Point getScreenSize(Context context) {
        final Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    /**
     * The height of the status bar, or 0 when the system declares none.
     */
    public static int getStatusBarHeight(Context context) {
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The size of the navigation bar: x is its width when it stands at the right edge, y its
     * height when it stands at the bottom, and (0, 0) when there is none.
     */
    public static Point getNavigationBarSize(Context context) {
        final Point usable = getScreenSize(context);
        final Point real = new Point();
        getDisplay(context).getRealSize(real);
        if (usable.x < real.x) {
            return new Point(real.x - usable.x, usable.y);
        }
        if (usable.y < real.y) {
            return new Point(usable.x, real.y - usable.y);
        }
        return new Point();
    }

    /**
     * Reads a float stored as a dimen resource (an item of type dimen and format float).
     */
    public static float getFloatDimension(Context context, @DimenRes int resId) {
        final TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
