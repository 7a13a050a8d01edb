/*
 * Checks the reminder alarm. When the alarm broadcast arrives, a background task picks a
 * bookmarked show that has gone unwatched for too long and posts notification 1, titled "Watch
 * <name>". Its large icon is the show's cover fetched from the server, and tapping it opens that
 * show's episode list. Rows are written straight into the shows table with a timestamp set back by
 * a chosen gap. remind() waits for the background task before reading the notification, and a
 * later broadcast carrying notificationId cancels it.
 */
package lk.bhasha.rupa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * A day in the units of AppHandler.getCurrentTimestamp(), which the test treats as seconds.
     */
    private static final long DAY = 24 * 3600;
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The timestamp is the current time minus unwatchedFor, so unwatchedFor is how long ago the
     * show was last watched.
     */
    private void show(int id, String name, int subscribed, long unwatchedFor) {
        DBHelper.getInstance(app).getWritableDatabase().execSQL(
                "INSERT INTO shows (id, nameEn, coverImage, categoryId, subscribed, timestamp) VALUES (?, ?, ?, 1, ?, ?)",
                new Object[]{id, name, "http://media-host.example/coverimages/cover_" + id + ".jpg", subscribed,
                        AppHandler.getCurrentTimestamp() - unwatchedFor});
    }

    /** Sends the alarm broadcast and waits until its background task is done (AsyncTasks run one by one). */
    private Notification remind() throws Exception {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // A task queued after the receiver's task runs only once that task is done. Counting down
        // here therefore marks the reminder work as finished, with a 20 second limit.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Returns null when no reminder was posted.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void reminderNamesMissedShowOpensItsEpisodesAndIsCancelledById() throws Exception {
        show(102, "Gamana", 1, 3 * DAY);

        Notification n = remind();

        assertEquals("Watch Gamana", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        // The cover URL stored for show 102 was requested from the test server to build the large
        // icon.
        assertTrue(TestEnv.server().requests().toString().contains("/coverimages/cover_102.jpg"));
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EpisodeListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("showId"));

        // The same receiver, given notificationId 1, cancels that notification instead of building
        // a new one.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("notificationId", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void remindsOfSubscribedShowWithLargestGapOverTwoDaysOnly() throws Exception {
        show(101, "Sanda Eliya", 1, DAY);
        show(103, "Ran Kanda", 1, 47 * 3600);
        show(104, "Wessa", 0, 10 * DAY);
        // None qualifies: 1 day and 47 hours are both two days or less, and Wessa is not
        // bookmarked even though its gap is 10 days.
        assertNull(remind());

        show(105, "Piyapath", 1, 3 * DAY);
        show(106, "Hiru Kirana", 1, 5 * DAY);
        show(201, "Evening News", 1, 4 * DAY);
        // Of the bookmarked shows over two days (3, 5 and 4 days), the 5-day gap wins, so Hiru
        // Kirana is named.
        assertEquals("Watch Hiru Kirana", remind().extras.getString(Notification.EXTRA_TITLE));
    }
}
