/*
 * Callbacks for taps on the player's rewind and forward buttons.
 */
package mobi.zennotix.android.medialaan.stievie.player.listeners;

public interface SeekListener {
    void onRewind();

    void onForward();
}
