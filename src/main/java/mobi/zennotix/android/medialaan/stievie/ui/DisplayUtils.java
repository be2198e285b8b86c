package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Sizes read from the default display, in pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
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

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
