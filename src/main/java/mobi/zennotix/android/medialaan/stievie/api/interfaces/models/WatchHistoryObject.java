package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

/**
 * Concrete implementations of this class show that you can save watch position for this object
 */
public interface WatchHistoryObject
{
    /**
     * Implemented by objects whose playback position and progress are recorded under this id.
     */
    String getWatchHistoryId();

    long getWatchHistoryPosition();

    int getWatchHistoryPositionSeconds();

    int getWatchHistoryProgress();
}
