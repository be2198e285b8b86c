/*
 * An image button that paints a circular progress indicator behind its image. It draws a filled
 * circle, an outline while progress is below 100, and an arc that starts at the top and sweeps
 * clockwise in proportion to progress. Colors and stroke width come from resources through
 * ButterKnife and can then be overridden by XML attributes read once in the constructor.
 * setProgress stores the value and redraws.
 */
package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import be.stievie.R;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;


public abstract class BaseProgressButton
        extends AppCompatImageButton {

    @BindColor(R.color.play_button_stroke)
    int colorStroke;
    @BindColor(R.color.pvr_record_enabled)
    int colorStrokeProgress;
    @BindColor(R.color.play_button_fill)
    int colorFill;
    @BindDimen(R.dimen.play_button_stroke_width)
    int strokeWidth;

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint progressPaint;
    private final RectF arcBounds;

    private int progress;

    public BaseProgressButton(final Context context) {
        this(context, null);
    }

    public BaseProgressButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProgressButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseProgressButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // Fills the color and dimension fields first, because the paints created below read them.
        ButterKnife.bind(this);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(colorStroke);
        strokePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(colorStrokeProgress);
        progressPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // The fill color is applied further down, after the XML attribute has had a chance to
        // override it.
        fillPaint.setStyle(Paint.Style.FILL);

        arcBounds = new RectF();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressButton, defStyleAttr, 0);

        // A missing progress attribute means 0, so no arc is drawn.
        setProgress(a.getInt(R.styleable.BaseProgressButton_android_progress, 0));

        // The resource width is the fallback when the XML attribute is absent; the same width goes
        // to all three paints.
        strokeWidth = a.getDimensionPixelSize(R.styleable.BaseProgressButton_progressStrokeWidth, strokeWidth);
        strokePaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeWidth(strokeWidth);

        // The resource fill color is likewise only a fallback for the progressFillColor attribute.
        colorFill = a.getColor(R.styleable.BaseProgressButton_progressFillColor, colorFill);
        fillPaint.setColor(colorFill);

        a.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The radius depends on height alone, so the stroke's outer edge meets the top and bottom
        // edges; for example, a height of 100 and a stroke of 4 give a radius of 48.
        final int radius = ((canvas.getHeight() / 2) - (strokeWidth / 2));

        // Draw solid circle
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, this.fillPaint);

        // Draw empty circle if not full progress
        if (progress < 100) {
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, strokePaint);
        }

        // Draw the progress (arc)
        if (progress > 0) {
            final float cx = getWidth() / 2.0f;
            final float cy = getHeight() / 2.0f;

            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Starts at 270 degrees, the top, and sweeps 360 minus 3.6 degrees per missing
            // percent; for example, progress 25 gives 360 - (int) (3.6 * 75) = 360 - 270 = 90
            // degrees.
            canvas.drawArc(arcBounds, 270, 360 - (int) (3.6 * (100 - progress)), false, progressPaint);
        }

        // The superclass draws the image last, so it sits on top of the circles and arc.
        super.onDraw(canvas);
    }

    /**
     * The value is stored as given; invalidate() schedules a redraw that uses it.
     */
    public void setProgress(final int progress) {
        this.progress = progress;

        invalidate();
    }
}
