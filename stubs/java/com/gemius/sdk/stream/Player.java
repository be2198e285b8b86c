// Stand-in for the Gemius SDK (no registry here serves it): stream measurement of one player.
// Nothing is sent; each programme and event the app reports is written to Logcat (tag
// "GemiusPlayer"), so that it can be seen.
package com.gemius.sdk.stream;

import android.util.Log;

public final class Player {

    private static final String TAG = "GemiusPlayer";

    public enum EventType {
        PLAY,
        PAUSE,
        STOP,
        SEEK,
        BREAK,
        COMPLETE,
        CLOSE
    }

    private final String playerId;

    public Player(String playerId, String hitCollectorHost, String scriptIdentifier) {
        this.playerId = playerId;
        Log.i(TAG, "player " + playerId + " script=" + scriptIdentifier + " host=" + hitCollectorHost);
    }

    public void newProgram(String programId, ProgramData data) {
        Log.i(TAG, playerId + " program " + programId + " " + data);
    }

    public void programEvent(String programId, int offsetSeconds, EventType type) {
        Log.i(TAG, playerId + " " + type + " " + programId + " at " + offsetSeconds);
    }
}
