/*
 * RelativeLayout that paints a foreground drawable over its children, placed inside the padding by
 * a Gravity value. The drawable and gravity are set by the ForegroundLayout XML attributes or by
 * setSupportForeground and setSupportForegroundGravity. These setters and size changes mark
 * boundsChanged, and draw() resolves new bounds only when that flag is up. The overrides for
 * visibility, drawable state, hotspot and verifyDrawable pass the layout's own state on to the
 * drawable and let it invalidate the layout.
 */
package mobi.zennotix.android.medialaan.stievie.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import be.stievie.R;

public class ForegroundRelativeLayout extends RelativeLayout {

    private Drawable foregroundDrawable;

    /**
     * Reusable rectangles for the padded area and for the resolved drawable bounds.
     */
    private final Rect paddingBounds = new Rect();
    private final Rect resolvedBounds = new Rect();

    private int foregroundGravity = Gravity.FILL;

    /**
     * Raised by size, gravity and drawable changes; draw() lowers it once the bounds are
     * recomputed, so unchanged frames reuse the last bounds.
     */
    boolean boundsChanged = false;

    public ForegroundRelativeLayout(final Context context) {
        super(context);
    }

    public ForegroundRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ForegroundRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle,
                                    final int defStyleRes) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLayout, defStyle, 0);

        // Gravity is read before the drawable, so setSupportForeground already sees the XML
        // gravity.
        foregroundGravity = a.getInt(R.styleable.ForegroundLayout_android_foregroundGravity, foregroundGravity);

        // Only a non-null XML foreground goes through the setter, so without one the layout keeps
        // its default draw flags.
        final Drawable foreground = a.getDrawable(R.styleable.ForegroundLayout_android_foreground);
        if (foreground != null) {
            setSupportForeground(foreground);
        }
        a.recycle();
    }

    /**
     * Describes how the in-app foreground drawable should be placed inside this view.
     *
     * @return in-app foreground gravity
     */
    public int getSupportForegroundGravity() {
        return foregroundGravity;
    }

    /**
     * Describes how the foreground is positioned in this view.
     *
     * @param gravity in-app foreground gravity
     */
    public void setSupportForegroundGravity(int gravity) {
        // A repeated call with the value already stored does nothing.
        if (foregroundGravity != gravity) {
            // Fills in any missing axis: for example, CENTER_VERTICAL alone becomes
            // CENTER_VERTICAL|START, and LEFT becomes LEFT|TOP.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            foregroundGravity = gravity;
            boundsChanged = true;
            invalidate();

            if (foregroundGravity == Gravity.FILL && foregroundDrawable != null) {
                Rect padding = new Rect();
                foregroundDrawable.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (foregroundDrawable != null) {
            // The second argument, false, asks the drawable not to restart its animation when it
            // becomes visible again.
            foregroundDrawable.setVisible(visibility == VISIBLE, false);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims the foreground as this layout's own drawable, so its invalidateDrawable and
        // scheduling calls are honored.
        return super.verifyDrawable(who) || (who == foregroundDrawable);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundDrawable != null) {
            foregroundDrawable.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(getDrawableState());
        }
    }

    public void setSupportForeground(Drawable d) {
        if (foregroundDrawable != d) {
            // Detaching the replaced drawable stops it from invalidating or scheduling work on
            // this layout.
            if (foregroundDrawable != null) {
                foregroundDrawable.setCallback(null);
                unscheduleDrawable(foregroundDrawable);
            }

            foregroundDrawable = d;
            boundsChanged = true;

            if (d != null) {
                // A ViewGroup normally skips its own draw pass; this turns drawing on so that
                // draw() can paint the foreground.
                setWillNotDraw(false);

                d.setCallback(this);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    d.setLayoutDirection(getLayoutDirection());
                }

                if (d.isStateful()) {
                    // The new drawable starts in the layout's current state, for example already
                    // pressed.
                    d.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    d.getPadding(padding);
                }
            } else {
                // Clearing the foreground sets the skip flag again, unlike ForegroundImageView,
                // which leaves drawing on.
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    public Drawable getSupportForeground() {
        return foregroundDrawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsChanged = true;
    }

    @Override
    public void draw(final Canvas canvas) {
        // For a layout, this paints the background and the children first, so the foreground
        // covers them.
        super.draw(canvas);

        final Drawable fg = foregroundDrawable;
        if (fg != null) {
            if (boundsChanged) {
                boundsChanged = false;
                final Rect selfBounds = paddingBounds;
                final Rect targetBounds = resolvedBounds;

                final int width = getRight() - getLeft();
                final int height = getBottom() - getTop();

                // Example: a 300x120 layout with 20px left and right padding and 10px top and
                // bottom padding gives (20,10,280,110). TOP|START with a 24x24 drawable then
                // resolves to (20,10,44,34).
                selfBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height
                        - getPaddingBottom());
                // From API 17 the layout direction is passed in, so START and END gravity follow
                // right-to-left layouts.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    final int layoutDirection = getLayoutDirection();
                    Gravity.apply(foregroundGravity, fg.getIntrinsicWidth(), fg.getIntrinsicHeight(), selfBounds,
                            targetBounds, layoutDirection);
                } else {
                    Gravity.apply(foregroundGravity, fg.getIntrinsicWidth(), fg.getIntrinsicHeight(), selfBounds,
                            targetBounds);
                }
                fg.setBounds(targetBounds);
            }

            fg.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && foregroundDrawable != null) {
            // Keeps a ripple's center under the finger on API 21 and later.
            foregroundDrawable.setHotspot(x, y);
        }
    }
}
