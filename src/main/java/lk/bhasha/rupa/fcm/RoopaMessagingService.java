package lk.bhasha.rupa.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lk.bhasha.sdk.util.NotificationBuilder;

/**
 * Push message service. Each data message is handed to the SDK's NotificationBuilder, which
 * posts the notification.
 */
public class RoopaMessagingService extends FirebaseMessagingService {

    private static final String TAG = RoopaMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "Message data: " + message.getData());
        new NotificationBuilder(this, message.getData()).build();
    }
}
