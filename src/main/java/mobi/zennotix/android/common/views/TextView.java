/*
 * TextView that applies the shared custom text attributes after construction and makes getMaxLines
 * work below Jelly Bean by reading the framework TextView's private limit fields through
 * reflection.
 */
package mobi.zennotix.android.common.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

import mobi.zennotix.android.common.views.text.TextAttributeHelper;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextAttributeHelper.applyAttributes(this, attrs, defStyleAttr);
    }

    /**
     * retrieve the max lines using reflection if api version is too low
     */
    @Override
    public int getMaxLines() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getMaxLines();
        }

        // get the max lines using reflection on android 15 or below
        try {
            // Both private fields are looked up and read by reflection; any failure, such as a
            // missing field, denied access or a failed cast, is swallowed and ends in the -1
            // return.
            final Field maxModeField = android.widget.TextView.class.getDeclaredField("mMaxMode");
            maxModeField.setAccessible(true);
            final Field maximumField= android.widget.TextView.class.getDeclaredField("mMaximum");
            maximumField.setAccessible(true);

            final int maxMode = (Integer)maxModeField.get(this);
            final int maximum = (Integer)maximumField.get(this);

            if (maxMode == 1) { // LINES
                return maximum;
            }
        } catch (Exception e) {}
        // Reached when the limit is held in a mode other than lines, or when reflection failed.
        return -1;
    }
}
