package lk.bhasha.sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import lk.bhasha.sdk.util.BhashaNotificationManager;
import lk.bhasha.sdk.util.NotificationBuilder;

/**
 * Base of the activities a push notification opens. When started from a notification (the intent
 * holds NotificationBuilder.NOTIFICATION_PUSH_ID) the click is acknowledged to the stats server,
 * once: not again when the activity is re-created from a saved state.
 */
public class BhashaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null && getIntent().hasExtra(NotificationBuilder.NOTIFICATION_PUSH_ID)) {
            int pushId = getIntent().getIntExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, 0);
            new BhashaNotificationManager().sendClickAcknowledgementToServer(this, pushId);
        }
    }
}
