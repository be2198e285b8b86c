/*
 * Button that builds through the AppCompat button and then applies the shared custom text
 * attributes; the shorter constructors chain to the three-argument one and default to the theme's
 * buttonStyle attribute.
 */
package mobi.zennotix.android.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import mobi.zennotix.android.common.views.text.TextAttributeHelper;

public class Button extends AppCompatButton {
    public Button(Context context){
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextAttributeHelper.applyAttributes(this, attrs, defStyleAttr);
    }
}
