/*
 * Reads the custom ITPViews attributes for any TextView. It sets HTML text when one is given, and
 * outside the layout editor it applies a named asset typeface with the requested style.
 */
package mobi.zennotix.android.common.views.text;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import be.stievie.R;

public final class TextAttributeHelper {

    public static void applyAttributes(TextView view, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ITPViews, defStyleAttr, 0);

        // Set html, if defined
        String html = a.getString(R.styleable.ITPViews_itp_html);
        if (html != null) {
            view.setText(Html.fromHtml(html));
        }

        // Do nothing else within layout editor
        if (view.isInEditMode()) {
            // The TypedArray is recycled on both return paths.
            a.recycle();
            return;
        }

        // Set typeface, if defined
        String typefaceName = a.getString(R.styleable.ITPViews_itp_typeface);
        if (typefaceName != null) {
            // The style defaults to Typeface.NORMAL; a font that cannot be loaded surfaces as
            // IllegalArgumentException from TypefaceApplier.
            TypefaceApplier.apply(
                    view,
                    typefaceName,
                    a.getInt(R.styleable.ITPViews_itp_textStyle, Typeface.NORMAL));
        }

        a.recycle();
    }

}
