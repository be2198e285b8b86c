/*
 * attach registers a global layout listener on the activity's content view, and does nothing if
 * the activity, that view or its layout params are missing. On each layout pass, the visible
 * window height is compared with the root view height. A gap of more than a quarter of the root
 * counts as an open keyboard: after 300 ms the content height is set to the visible height.
 * Otherwise the height goes back to MATCH_PARENT.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Adjusts the main content view height when the keyboard is open, prevents edittext views from being hidden by the keyboard.
 */
public final class SoftKeyboardResizer {

    private ViewGroup.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;
    public View contentView;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    
    public static SoftKeyboardResizer attach(final Activity activity) {
        
        return new SoftKeyboardResizer(activity);
    }

    private SoftKeyboardResizer(final Activity activity) {
        
        if (activity != null) {
            contentView = activity.findViewById(android.R.id.content);
            if (contentView != null) {
                contentLayoutParams = contentView.getLayoutParams();
                if (contentLayoutParams != null) {
                    layoutListener = this::onLayoutChanged;
                    contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    private void onLayoutChanged() {

        final Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        final int statusBarHeight = DimensionUtils.getStatusBarHeight(contentView.getContext());
        // The visible frame excludes the status bar, so its height is added back: top 63, bottom
        // 1200 and a 63 status bar give 1200.
        final int visibleHeight = visibleFrame.bottom - visibleFrame.top + statusBarHeight;

        // Work happens only when the height changed. lastVisibleHeight starts at 0, so the first
        // pass always runs.
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            // A 2000 root with 1200 visible leaves 800, above 500, so the content shrinks to 1200.
            // With 1900 visible, the gap of 100 restores MATCH_PARENT.
            if ((rootHeight - visibleHeight) > (rootHeight / 4)) {
                contentView.postDelayed(() -> resizeContent(visibleHeight), 300);
            } else {
                contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.requestLayout();
            }
            lastVisibleHeight = visibleHeight;
        }
    }

    private void resizeContent(final int newContentHeight) {

        contentLayoutParams.height = newContentHeight;
        contentView.requestLayout();
    }
}
