/*
 * Flips its activated state on every click and tells the listener whether the item was added to or
 * removed from the trash; TrashIconView turns that state into full or empty progress.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Trash icon that toggles its activated state on click.
 */
public class TrashIconToggleView extends TrashIconView implements View.OnClickListener {

    public interface TrashActionsListener {
        void onTrashAdded();

        void onTrashRemoved();
    }

    private TrashActionsListener listener;

    public TrashIconToggleView(Context context) {
        this(context, null);
    }

    public TrashIconToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrashIconToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers itself at construction; setting another click listener later replaces this one
        // and stops the toggling.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The toggle happens even with no listener set, so the icon still changes on its own.
        final boolean activated = !isActivated();
        this.setActivated(activated);

        if (listener != null) {
            if (activated) {
                listener.onTrashAdded();
            } else {
                listener.onTrashRemoved();
            }
        }
    }

    public void setTrashActionsListener(TrashActionsListener listener) {
        this.listener = listener;
    }
}
