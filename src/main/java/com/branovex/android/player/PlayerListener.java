package com.branovex.android.player;

/**
 * Obtains a reference to the player.
 */
public interface PlayerListener {

    /**
     * Receives the player instance.
     *
     * @param player the player instance
     */
    void onPlayer(PlayerController player);
}
