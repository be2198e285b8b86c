/*
 * FrameLayout that consumes every touch event it receives. On press or drag it asks its parent
 * chain not to intercept, so scrolling ancestors cannot take the gesture over.
 */
package mobi.zennotix.android.medialaan.stievie.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class DisallowTouchEventView extends FrameLayout {

    public DisallowTouchEventView(Context context) {
        super(context);
    }

    public DisallowTouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowTouchEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisallowTouchEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // UP and CANCEL send no request. The disallow request is renewed on each DOWN and MOVE,
        // because a ViewGroup resets that flag when a new gesture begins.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            ViewParent parent = getParent();
            if (parent != null) {
                // The request is passed up through each ancestor ViewParent in turn.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // return true to prevent from passing through to other views
        return true;
    }
}
