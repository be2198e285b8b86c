package mobi.zennotix.android.medialaan.stievie.pvr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.views.programs.BaseProgressButton;

/**
 * A Checkbox button that you can use to mimic a {@link android.widget.CheckBox}.
 */
public class Checkbox extends BaseProgressButton implements View.OnClickListener {

    private CheckedListener listener;

    public Checkbox(Context context) {
        this(context, null);
    }

    public Checkbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Checkbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view is its own click listener. Setting another click listener replaces it and stops
        // the toggling.
        this.setOnClickListener(this);
        this.setImageResource(R.drawable.selector_checkbox);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Add a fraction of the width as padding
        final int padding = (int) ((double) w / 3.5);
        this.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onClick(View view) {
        final boolean checked = !isActivated();
        this.setActivated(checked);
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    /**
     * Sets whether the checkbox is checked
     *
     * @param checked True if the checkbox is checked
     */
    public void setChecked(boolean checked) {
        // Unlike a click, this does not notify the listener.
        this.setActivated(checked);
    }

    public void setOnCheckedListener(@Nullable CheckedListener listener) {
        this.listener = listener;
    }

    public interface CheckedListener {
        void onCheckedChanged(boolean checked);
    }
}
