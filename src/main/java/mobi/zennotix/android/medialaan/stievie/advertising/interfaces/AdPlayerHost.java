/*
 * Supplies the player view for ad playback and accepts the ad tag.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.interfaces;

import com.branovex.android.player.PlayerView;

public interface AdPlayerHost {

    void setAdTag(String adTag);

    PlayerView getPlayerView();
}
