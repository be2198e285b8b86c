/*
 * Firebase Cloud Messaging service that handles token refreshes and incoming messages by first
 * calling the superclass, then building text from the token, sender, notification body and data
 * map. Nothing else is done with the message here.
 */
package mobi.zennotix.android.medialaan.stievie.firebase.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class StievieMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        "Refreshed token: ".concat(String.valueOf(token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        new StringBuilder("From: ").append(remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder("Message data payload: ").append(remoteMessage.getData());
        }
    }
}
