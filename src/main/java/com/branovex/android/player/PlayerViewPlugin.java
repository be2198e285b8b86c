package com.branovex.android.player;

import android.view.View;

import com.branovex.logging.Logger;

import java.util.Collection;
import java.util.Collections;

/**
 * Providing additional data to PlayerView
 */
public interface PlayerViewPlugin {

    /**
     * Return a PlayerViewComponent for the plugin for PlayerView's views
     *
     * @return a PlayerViewComponent
     * @see PlayerView
     */
    PlayerViewComponent getComponentClass();

    /**
     * Supplies the views a plugin adds to a PlayerView. getComponentClass is the key used to
     * detect duplicate components.
     */
    interface PlayerViewComponent {

        Collection<? extends View> createViews(PlayerView playerView);

        Class getComponentClass();
    }

    /**
     * Creates a single view on first use and reuses it on later calls.
     */
    abstract class ViewComponent<ViewType extends View> implements PlayerViewComponent {

        private ViewType view;

        @Override
        public Class getComponentClass() {
            // Uses the runtime subclass, so two instances of the same subclass count as the same
            // component.
            return this.getClass();
        }

        @Override
        public final Collection<? extends View> createViews(PlayerView playerView) {
            // Created once. Later calls reuse the same view and bind it again.
            if (view == null) {
                view = createView(playerView);
            }
            // createView returned null: logged, and an empty list is returned. The next call tries
            // createView again.
            if (view == null) {
                // getTypeParameters()[0].getName() yields the declared type variable name
                // ("ViewType"), not the concrete view class.
                Logger.error(getClass().getSimpleName(), "Could not create " + getClass().getTypeParameters()[0].getName());
                return Collections.emptyList();
            }
            // The ID is set on every call, before bindView.
            view.setId(getViewId());
            bindView(playerView, view);
            return Collections.singletonList(view);
        }

        /**
         * Should return the ID in R you use in your XML layout
         *
         * @return Id of the view in the XML layout
         */
        protected abstract int getViewId();

        /**
         * Create a new view for the plugin component.
         * The view should be created using the context from playerView
         */
        protected abstract ViewType createView(PlayerView playerView);

        /**
         * Bind a previously created view to the playerView (e.g. set click listeners)
         */
        protected abstract void bindView(PlayerView playerView, ViewType createdView);
    }
}
