/*
 * Passes plugin calls to a ViewPlugin that it holds weakly, and defers view creation when that
 * plugin is not set yet. createViews without a listener remembers the parent group weakly;
 * setListener then builds the views in that group and adds each one through the attacher. When
 * views were requested early, setAttacher must therefore be called before setListener.
 */
package com.branovex.android.player;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.player.PluginProvider.FullPlugin;
import com.branovex.android.player.PluginProvider.ViewPlugin;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * {@link FullPlugin} that holds a {@link ViewPlugin}. If views are requested before the
 * {@link ViewPlugin} is set, they are created and attached once it is set.<p></p>
 */
public abstract class ViewAttachmentHolder implements FullPlugin {

    /**
     * Weak references: if the ViewPlugin or the parent group is garbage-collected, calls behave as
     * if neither had been set.
     */
    private WeakReference<ViewPlugin> listener;
    private WeakReference<ViewGroup> viewGroupRef;
    private PlayerController attacher;

    @Override
    public final void detach() {
        // Dropping the pending view group means a later setListener creates no views.
        viewGroupRef = null;
        attacher = null;
    }

    @Override
    public final void setAttacher(PlayerController attacher) {
        this.attacher = attacher;
    }

    @Override
    public final void attach(PlayerController player) {
        if (listener != null && listener.get() != null) {
            listener.get().attach(player);
        }
    }

    @Override
    public final Collection<Pair<Integer, View>> createViews(ViewGroup parentViewGroup) {
        if (listener != null && listener.get() != null) {
            return listener.get().createViews(parentViewGroup);
        } else {
            // Create it later
            this.viewGroupRef = new WeakReference<>(parentViewGroup);
            // Null tells the caller that no views were created now.
            return null;
        }
    }

    public final void setListener(ViewPlugin listener) {
        this.listener = new WeakReference<>(listener);

        if (viewGroupRef != null && viewGroupRef.get() != null) {
            // Uses the parameter, a strong reference, rather than the weak field.
            Collection<Pair<Integer, View>> views = listener.createViews(viewGroupRef.get());
            if (views != null) {
                for (Pair<Integer, View> view : views) {
                    attacher.addView(view.first, view.second);
                }
            }
            // Cleared so each deferred request creates its views only once.
            viewGroupRef = null;
        }

    }
}
