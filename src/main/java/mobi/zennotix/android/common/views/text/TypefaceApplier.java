/*
 * Loads a typeface from assets through the shared cache and sets it on a TextView with a style.
 * Any failure, including a null name, becomes an IllegalArgumentException that names the font.
 */
package mobi.zennotix.android.common.views.text;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public final class TypefaceApplier {
    public static void apply(@NonNull final TextView textView, @Nullable final String fontName, @StyleRes final int style) {
        try {
            Typeface typeface = TypefaceUtils.getTypeface(textView.getContext(), fontName);
            textView.setTypeface(typeface, style);
        } catch (Exception e) {
            throw new IllegalArgumentException("Custom typeface " + fontName + " could not be set. Does the file exist?", e);
        }
    }
}
