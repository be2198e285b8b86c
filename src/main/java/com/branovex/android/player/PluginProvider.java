package com.branovex.android.player;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * A plugin provider gives access to the {@link com.branovex.android.player.PluginProvider.Plugin}
 * and is the entry point for retrieving the plugin.
 */
public interface PluginProvider {

    Plugin getPlugin();

    interface Plugin {

        /**
         * The class that identifies this plugin.
         */
        Class getPluginClass();

        void detach();

        void attach(PlayerController player);
    }

    /**
     * A full plugin has both the attach and detach lifecycle and the view creation and binding
     * calls.
     */
    interface FullPlugin extends Plugin, ViewPlugin {
        /** Gives the player that the views created later are added to. */
        void setAttacher(PlayerController attacher);
    }

    interface ViewPlugin {

        /**
         * Creates the views of this plugin.
         *
         * @param container the player container that might serve as parent for the created views
         *                  but isn't required to do so.
         * @return A collection of pairs of an integer and a view created by this plugin.
         */
        Collection<Pair<Integer, View>> createViews(ViewGroup container);

        /**
         * Connects the views made by createViews to the given player.
         */
        void attach(PlayerController player);
    }


}
