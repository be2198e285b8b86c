package mobi.zennotix.android.medialaan.stievie.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import be.stievie.R;

/**
 * Derives one side from the other using ratio = width / height. The derived side is forced
 * EXACTLY; the other spec is passed on unchanged.
 */
public class RatioImageView extends ForegroundImageView {

    /**
     * Aspect ratio of this ImageView, based on width/height.
     */
    private float ratio;

    /**
     * The way how the ratio has to be applied
     */
    private int orientation;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RatioImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RatioView);
        // Defaults: ratio 1.33 (about 4:3), and orientation 1, where height follows width.
        ratio = a.getFloat(R.styleable.RatioView_ratio, 1.33f);
        a.recycle();

        final TypedArray b = context.obtainStyledAttributes(attributeSet, R.styleable.OrientationView);
        orientation = b.getInteger(R.styleable.OrientationView_android_orientation, 1);
        b.recycle();
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Does not request layout; the new ratio applies at the next measure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Only 0 and 1 are accepted; anything else throws.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 1:
            case 0:
                this.orientation = orientation;
                break;
            default:
                throw new IllegalArgumentException("orientation must be one of HORIZONTAL or VERTICAL");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 or below turns this off and measures normally.
        if (ratio > 0) {
            // orientation 1: height follows the width, otherwise width follows the height
            if (orientation == 1) {
                final float width = MeasureSpec.getSize(widthMeasureSpec);
                // The parent has already taken the margins off the spec width. For example,
                // a spec width of 360 / 1.33 truncates to a height of 270.
                final float height = (width / ratio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            } else {
                final float height = MeasureSpec.getSize(heightMeasureSpec);
                // For example, a height of 300 * 1.33 gives a width of 399.
                final float width = height * ratio;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
