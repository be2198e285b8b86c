package mobi.zennotix.android.medialaan.stievie.firebase.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase messaging service whose overrides each hand the call to the superclass before reading
 * the token or message.
 */
public class StievieMessagingService extends FirebaseMessagingService {
    @Override
    public void a(String s) {
        super.a(s);
        "Refreshed token: ".concat(String.valueOf(s));
    }

    @Override
    public void a(RemoteMessage remoteMessage) {
        super.a(remoteMessage);
        new StringBuilder("From: ").append(remoteMessage.a.getString("from"));

        // Check if message contains a notification payload.
        if (remoteMessage.b() != null) {
            new StringBuilder("Message Notification Body: ").append(remoteMessage.b().a);
        }

        // Check if message contains a data payload.
        if (remoteMessage.a().size() > 0) {
            new StringBuilder("Message data payload: ").append(remoteMessage.a());
        }
    }
}
