/*
 * An image button with a recording flag, shown through its activated state, and a state that picks
 * both the icon and what a click does. In the default state a click flips the flag and asks the
 * listener to record or cancel. In the low-storage state a click only reports a downloading click
 * and leaves the flag alone.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.views.programs.BaseProgressButton;

public class RecordButton extends BaseProgressButton implements View.OnClickListener {

    public static final int STATE_DEFAULT = 1;
    public static final int STATE_LOW_STORAGE = 2;

    private RecordListener recordListener;
    /**
     * Public so the presenter can read it and invert it when an action fails or is declined.
     */
    public boolean recording;
    /**
     * Starts at 0, which matches neither constant, so the constructor's setState(STATE_DEFAULT)
     * always loads the default icon.
     */
    private int state;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        setState(STATE_DEFAULT);

        // Checked once at construction: a view that is not clickable from its attributes gets no
        // click handling here.
        if (isClickable()) {
            this.setOnClickListener(this);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordButton, defStyleAttr, 0);
        // The initial recording flag defaults to false.
        boolean recording = a.getBoolean(R.styleable.RecordButton_recording, false);
        a.recycle();

        setRecording(recording);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Add a third of the width as padding
        final int padding = (int) ((double) w / 3.0);
        this.setPadding(padding, padding, padding, padding);
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // Mirroring the flag into the activated state lets the drawable selector show the
        // recording look.
        setActivated(this.recording);
    }

    public void setOnRecordListener(@Nullable RecordListener listener) {
        this.recordListener = listener;
    }

    public void setState(int state) {
        // Setting the same state again does not reload the image. A value other than the two
        // constants is stored but keeps the current image.
        if (this.state != state) {
            this.state = state;

            switch (state) {
                case STATE_DEFAULT:
                    this.setImageResource(R.drawable.selector_record_button);
                    break;

                case STATE_LOW_STORAGE:
                    this.setImageResource(R.drawable.ico_low_on_storage);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The flag flips before the listener runs, so the listener sees the new value and has to
        // invert it again if the action fails. In any other state the click is ignored.
        switch (state) {
            case STATE_DEFAULT:
                final boolean shouldRecord = !recording;
                setRecording(shouldRecord);
                if (recordListener != null) {
                    if (shouldRecord) {
                        recordListener.onRecordRequested(this);
                    } else {
                        recordListener.onCancelRequested(this);
                    }
                }
                break;

            case STATE_LOW_STORAGE:
                if (recordListener != null) {
                    recordListener.onDownloadingClick(this);
                }
                break;
        }

    }

    public interface RecordListener {
        void onRecordRequested(View recordButton);

        void onCancelRequested(View recordButton);

        void onDownloadingClick(View recordButton);
    }

}
