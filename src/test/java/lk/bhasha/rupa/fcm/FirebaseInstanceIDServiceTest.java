/*
 * Checks that a Firebase token refresh stores the new token, which AppHandler then sends as the
 * X-Token header, and subscribes to a messaging topic for each bookmarked show. Rows go straight
 * into the shows table through DBHelper, and topics left from earlier tests are removed first.
 * That way the service's own subscriptions are the only topics left afterwards.
 */
package lk.bhasha.rupa.fcm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.sdk.util.AppHandler;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
    }

    @Test
    public void tokenRefreshKeepsTokenForSdkHeadersAndSubscribesBookmarkedShows() {
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is a show id and its subscribed flag; only 101 and 103 are bookmarked.
        for (int[] show : new int[][]{{101, 1}, {102, 0}, {103, 1}}) {
            DBHelper.getInstance(app).getWritableDatabase().execSQL(
                    "INSERT INTO shows (id, nameEn, categoryId, subscribed) VALUES (?, 'Show', 1, ?)",
                    new Object[]{show[0], show[1]});
        }
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Clearing all existing topics makes the final assertion an exact set, not a subset check.
        for (String topic : messaging.getSubscribedTopics()) {
            messaging.unsubscribeFromTopic(topic);
        }

        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppHandler.getHeaders(app).get("X-Token"));
        // The topic name is "lk.bhasha.rupa.show_" followed by the show id. Show 102 gets no topic
        // because its flag is 0.
        assertEquals(new HashSet<>(Arrays.asList("lk.bhasha.rupa.show_101", "lk.bhasha.rupa.show_103")),
                messaging.getSubscribedTopics());
    }
}
