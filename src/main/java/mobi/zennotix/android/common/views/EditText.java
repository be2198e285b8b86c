/*
 * EditText that builds through the AppCompat edit text and then applies the shared custom text
 * attributes, so XML layouts can set HTML text and an asset typeface; the shorter constructors
 * default to editTextStyle.
 */
package mobi.zennotix.android.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import mobi.zennotix.android.common.views.text.TextAttributeHelper;

public class EditText extends AppCompatEditText {
    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextAttributeHelper.applyAttributes(this, attrs, defStyleAttr);
    }
}
