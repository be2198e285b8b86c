/*
 * Android service that logs its creation and destruction with its hash code and hands a new
 * LocalBinder to each bind request.
 */
package com.branovex.android.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.branovex.logging.Logger;

public class PlayerService extends Service {


    public final class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(PlayerService.class.getSimpleName(), "Created PlayerService [" + hashCode() + "]");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(PlayerService.class.getSimpleName(), "Destroyed PlayerService [" + hashCode() + "]");
        // Passing true also removes the foreground notification when the service is destroyed.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(PlayerService.class.getSimpleName(), "Binding to player service");
        return new LocalBinder();
    }
}
