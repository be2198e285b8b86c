package mobi.zennotix.android.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import mobi.zennotix.android.common.views.text.TextAttributeHelper;

public class Switch extends SwitchCompat {
    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        // Falls back to the theme's switch style attribute when inflated from XML
        // without an explicit style.
        this(context, attrs, androidx.appcompat.R.attr.switchStyle);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextAttributeHelper.applyAttributes(this, attrs, defStyleAttr);
    }
}
