// Stand-in for Firebase Cloud Messaging's service, which no registry here serves. A push arrives
// the way the service receives it: an intent with action com.google.firebase.MESSAGING_EVENT whose
// extras are the message ("from", "gcm.notification.title", "gcm.notification.body",
// "gcm.notification.link", and the data pairs); a new token comes as action
// com.google.firebase.messaging.NEW_TOKEN with extra "token". A message with a notification payload
// is shown as a notification, as the service shows one for an app in the background: its title
// (the app's name by default) and body, and a tap that views the message's link in this app (its
// launcher activity without one), with the data pairs as extras. A data message is handed to
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    private static final String CHANNEL = "fcm_fallback_notification_channel";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            if (extras.containsKey("gcm.notification.title") || extras.containsKey("gcm.notification.body")) {
                showNotification(extras, new RemoteMessage(extras).getData());
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Bundle extras, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String link = extras.getString("gcm.notification.link");
        Intent open = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(getPackageName())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) {
            open = new Intent().setPackage(getPackageName());
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> pair : data.entrySet()) {
            open.putExtra(pair.getKey(), pair.getValue());
        }
        int id = (int) SystemClock.uptimeMillis();
        PendingIntent tap = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        String title = extras.getString("gcm.notification.title");
        manager.notify("FCM-Notification:" + id, 0, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(extras.getString("gcm.notification.body"))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
