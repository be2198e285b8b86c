package com.branovex.android.player;

import android.view.ViewGroup;

/**
 * Interface to implement custom Player views.
 */
public interface PlayerView2 {

    /**
     * Returns the current player controller.
     */
    PlayerController getActiveController();

    /**
     * Returns the player controller that was set on this view.
     */
    PlayerController getPlayerController();

    /**
     * Returns the root view group that can be used to add additional views to.
     *
     * @return The root view.
     */
    ViewGroup getRootView();

    /**
     * Stores the controller that getPlayerController returns afterwards.
     */
    void setPlayerController(PlayerController controller);

    /**
     * Sets the visibility of this view.
     */
    void setVisible(boolean enabled);

    void hide();

    void show();

}
