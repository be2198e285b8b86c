/*
 * Loads typefaces from the app's assets and keeps them in a static map keyed by asset path, so
 * each path is read from assets once per process. applyFromResource gets the path from a string
 * resource and sets that typeface on several views.
 */
package mobi.zennotix.android.common.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.HashMap;

public final class TypefaceUtils {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>(3);

    public static final Typeface getTypeface(@NonNull Context context, @NonNull String path) {
        Typeface typeface = typefaceCache.get(path);
        if(typeface != null) {
            return typeface;
        } else {
            // A null path is never cached and ends in IllegalArgumentException.
            if(path != null) {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                typefaceCache.put(path, typeface);
                return typeface;
            } else {
                throw new IllegalArgumentException("No typeface found for path: " + path);
            }
        }
    }

    public static final void applyFromResource(@StringRes int stringId, @NonNull View... views) {
        // The context comes from the first view, so at least one view is required, and every view
        // must be a TextView or the cast fails.
        Context context = views[0].getContext();
        Typeface typeface = getTypeface(context, context.getString(stringId));
        int index = 0;

        int count;
        for(count = views.length; index < count; ++index) {
            TextView textView = (TextView)views[index];
            textView.setTypeface(typeface);
        }
    }
}
