/*
 * A FrameLayout that can hand its touch interception to a listener, whose onTouch result decides
 * whether the layout takes the gesture from its children.
 */
package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class WideScreenFrameLayout extends FrameLayout {

	private OnTouchListener interceptTouchListener;

	public WideScreenFrameLayout(Context context) {
		this(context, null);
	}

	public WideScreenFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WideScreenFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(interceptTouchListener!=null){
			// While a listener is set, super is skipped; a true result makes this layout receive
			// the rest of the gesture in place of the child.
			return interceptTouchListener.onTouch(this, ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Passing null brings back the default interception.
	 */
	public void setInterceptTouchListener(OnTouchListener listener){
		this.interceptTouchListener = listener;
	}
}
