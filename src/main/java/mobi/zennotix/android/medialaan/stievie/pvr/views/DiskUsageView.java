/*
 * A vertical panel holding a progress bar and a usage text, inflated from view_disk_usage into the
 * view itself. After the children are bound, two styled attributes can give it a black default
 * background and hide the usage text.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import mobi.zennotix.android.common.views.TextView;

public class DiskUsageView extends LinearLayout {

    @BindView(R.id.progressbar)
    public ProgressBar progressBar;

    @BindView(R.id.textview_usage)
    public TextView textViewUsage;

    public DiskUsageView(Context context) {
        this(context, null);
    }

    public DiskUsageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiskUsageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DiskUsageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // Inflation has to come before ButterKnife.bind, because the bound IDs exist only once the
        // layout is inflated. It also has to come before setMetadataVisible, which uses
        // textViewUsage.
        LayoutInflater.from(context).inflate(R.layout.view_disk_usage, this, true);
        ButterKnife.bind(this);

        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiskUsageView, defStyleAttr, 0);

        // Only when the attribute at index 0 is not set does the view fall back to a black
        // background. Any explicit value skips this.
        if (!a.hasValue(0)) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        }

        // The attribute at index 1 defaults to true, so the usage text stays visible unless it is
        // explicitly set to false.
        if (!a.getBoolean(1, true)) {
            setMetadataVisible(false);
        }

        // The TypedArray has to be recycled once both attributes have been read.
        a.recycle();
    }

    public void setMetadataVisible(boolean visible) {
        textViewUsage.setVisibility(visible ? VISIBLE : GONE);
    }
}
