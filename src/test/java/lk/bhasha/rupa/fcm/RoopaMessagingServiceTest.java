/*
 * Runs one push message end to end. The messaging service posts a notification, tapping it starts
 * EpisodeListActivity for the show named in the push's parameters, and the server receives the
 * matching push statistics. Requests are counted before the push so only this test's traffic is
 * checked. TestEnv.waitFor polls until every expected request has been logged.
 */
package lk.bhasha.rupa.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class RoopaMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
    }

    @Test
    public void pushIsShownAndItsTapOpensTheShowAndIsCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Show 102 must exist locally so the episode screen opened by the tap has a show to load.
        DBHelper.getInstance(app).getWritableDatabase().execSQL(
                "INSERT INTO shows (id, nameEn, categoryId, subscribed) VALUES (102, 'Gamana', 1, 0)");
        Map<String, String> data = new HashMap<>();
        // The push_id doubles as the notification id, which is why the notification is read back
        // with id 7.
        data.put("push_id", "7");
        data.put("title", "Gamana");
        data.put("body", "A new episode is out");
        data.put("activity", EpisodeListActivity.class.getName());
        // The JSON in "parameters" becomes extras of the intent started on tap, so showId "102"
        // reaches the activity.
        data.put("parameters", "{\"showId\":\"102\",\"pushMsg\":\"yes\",\"push_id\":\"7\"}");

        int before = TestEnv.server().requests().size();
        Robolectric.buildService(RoopaMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Lets the main looper run queued work for up to a second so the notification is posted
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("A new episode is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("102", opened.getStringExtra("showId"));
        Robolectric.buildActivity(EpisodeListActivity.class, opened).setup();
        // Passes once the new requests include reports for push 7 with TYPE 1 and TYPE 2, plus a
        // push_stats call with type=c that was answered 200.
        TestEnv.waitFor(() -> {
            String served = TestEnv.server().requests().subList(before, TestEnv.server().requests().size()).toString();
            return served.contains("\"PUSH_ID\":7,\"TYPE\":1") && served.contains("\"PUSH_ID\":7,\"TYPE\":2")
                    && served.contains("push_stats {push_id=7, type=c} -> 200");
        });
    }
}
