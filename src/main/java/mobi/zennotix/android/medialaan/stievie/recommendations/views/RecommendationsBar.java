/*
 * Horizontal RecyclerView bar of recommendations that slides between two vertical positions:
 * show() animates it to a translation of 0, and hide() animates it back to the translation it had
 * when constructed. Each real move also tells an attached RecommendationsAdapter whether its watch
 * titles should be visible, so the adapter's state follows the bar's position.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.zennotix.android.medialaan.stievie.recommendations.adapters.RecommendationsAdapter;
import mobi.zennotix.android.medialaan.stievie.recommendations.views.decoration.MarginItemDecoration;

public class RecommendationsBar extends RecyclerView {

    /**
     * Captured once in the constructor, after the View constructor has applied any translationY
     * from the XML attributes; hide() returns the bar to this value.
     */
    public final float initialTranslationY;
    public ViewPropertyAnimator translationAnimator;

    public RecommendationsBar(@NonNull Context context) {
        this(context, null);
    }

    public RecommendationsBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendationsBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RecommendationsBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // Items run left to right in a single row, not reversed.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Add some margins
        addItemDecoration(new MarginItemDecoration(context));

        this.initialTranslationY = getTranslationY();
    }

    /** Shortcut methods for Animators **/

    public final void show() {
        // Skips both the animation and the adapter update when the bar already sits at 0.
        if (getTranslationY() != 0) {
            animate().translationY(0);

            updateAdapterState(true);
        }
    }


    /**
     * The counterpart of show(): moves the bar back to the translation its layout declared.
     */
    public final void hide() {
        if (getTranslationY() != initialTranslationY) {
            animate().translationY(initialTranslationY);
            updateAdapterState(false);
        }
    }

    /** State methods **/

    public final void updateAdapterState(boolean watchTitleVisible) {
        RecyclerView.Adapter adapter = getAdapter();
        // Any other adapter type, or no adapter at all, is left untouched.
        if (adapter != null && (adapter instanceof RecommendationsAdapter)) {
            ((RecommendationsAdapter)adapter).setWatchTitleVisible(watchTitleVisible);
        }
    }
}
