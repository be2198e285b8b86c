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
        // The platform getMaxLines exists from API 16 on, so older versions read the private
        // fields instead.
        if (Build.VERSION.SDK_INT >= 16) {
            return super.getMaxLines();
        }

        // get the max lines using reflection on android 15 or below
        try {
            final Field mMaxModeField = android.widget.TextView.class.getDeclaredField("mMaxMode");
            mMaxModeField.setAccessible(true);
            final Field mMaximumField= android.widget.TextView.class.getDeclaredField("mMaximum");
            mMaximumField.setAccessible(true);

            final int mMaxMode = (Integer)mMaxModeField.get(this);
            final int mMaximum = (Integer)mMaximumField.get(this);

            // Only a lines-based maximum is reported. Any other mode, or any exception while
            // reading the fields, returns -1.
            if (mMaxMode == 1) { // LINES
                return mMaximum;
            }
        } catch (Exception e) {}
        return -1;
    }
}
