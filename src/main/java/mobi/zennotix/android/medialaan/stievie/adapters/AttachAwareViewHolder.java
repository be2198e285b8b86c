package mobi.zennotix.android.medialaan.stievie.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that is told when its item view is attached to or detached from the window.
 */
public abstract class AttachAwareViewHolder extends RecyclerView.ViewHolder {
    public AttachAwareViewHolder(View itemView) {
        super(itemView);

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onAttached();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onDetached();
            }
        });
    }

    public abstract void onAttached();

    public abstract void onDetached();
}
