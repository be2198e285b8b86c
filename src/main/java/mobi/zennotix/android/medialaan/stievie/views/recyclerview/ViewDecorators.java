package mobi.zennotix.android.medialaan.stievie.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that hands each of its child views to a visitor after every layout pass and
 * every scroll, so the visitor can set the view's appearance from its current state.
 */
public class ViewDecorators extends RecyclerView {

    /**
     * Sets the appearance (alpha, scale, ...) of one child view.
     */
    public interface ViewVisitor {
        void updateAppearance(View view);
    }

    private ViewVisitor viewVisitor;

    public ViewDecorators(Context context) {
        this(context, null);
    }

    public ViewDecorators(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDecorators(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemTransformer(ViewVisitor transformer) {
        this.viewVisitor = transformer;
        decorateChildren();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        decorateChildren();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        decorateChildren();
    }

    private void decorateChildren() {
        if (viewVisitor != null) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                viewVisitor.updateAppearance(getChildAt(i));
            }
        }
    }
}
