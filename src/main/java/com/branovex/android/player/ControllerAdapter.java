/*
 * Gives PlayerListener implementers an empty onPlayer callback, so subclasses override only what
 * they need.
 */
package com.branovex.android.player;

public abstract class ControllerAdapter implements PlayerListener {

    @Override
    public void onPlayer(PlayerController player) {

    }
}
