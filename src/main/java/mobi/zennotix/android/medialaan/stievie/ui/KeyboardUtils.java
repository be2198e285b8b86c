/*
 * Shows the soft keyboard for a view after a 100 ms delay posted on that view; a null view is
 * ignored.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    public static void showKeyboard(final View view) {
        if (view == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The manager is looked up right away from the view's context, while the show call runs
        // later on the view's message queue.
        view.postDelayed(() -> showSoftInput(inputMethodManager, view), 100L);
    }

    private static void showSoftInput(final InputMethodManager inputMethodManager, final View view) {
        inputMethodManager.showSoftInput(view, 0);
    }
}
