package mobi.zennotix.android.common.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.DimenRes;

/**
 * Reads values from resources.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Reads a float stored as a dimen resource (an item of type dimen and format float).
     */
    public static float getFloat(Context context, @DimenRes int resId) {
        final TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    public static float getFloatDimension(Context context, @DimenRes int resId) {
        return getFloat(context, resId);
    }
}
