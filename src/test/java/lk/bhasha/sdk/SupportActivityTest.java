/*
 * Checks the support chat end to end. Support replies arrive as pushes for the app's
 * SupportActivity, and tapping the first one opens the chat screen. The screen lists replies that
 * arrive later as well. The user's answers reach /support/reply both from the screen's send button
 * and from the notification's inline reply action. The app's SupportActivity is assigned to this
 * package's SupportActivity, so it is a subclass of it. chatHandler is reset before each test so
 * no screen from an earlier test receives replies.
 */
package lk.bhasha.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.RemoteInput;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.fcm.RoopaMessagingService;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.util.BhashaNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        SupportActivity.chatHandler = null;
    }

    /**
     * Posts a support push whose reply text is both the body and the "reply" parameter. It returns
     * the notification posted under pushId.
     */
    private Notification supportReply(int pushId, String reply) {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", String.valueOf(pushId));
        data.put("title", "Support");
        data.put("body", reply);
        data.put("activity", lk.bhasha.rupa.activities.SupportActivity.class.getName());
        data.put("parameters", "{\"reply\":\"" + reply + "\"}");
        Robolectric.buildService(RoopaMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(pushId);
    }

    /**
     * Reads the message text of every row in the chat list, in list order.
     */
    private static List<String> chat(SupportActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_support_chat)).getAdapter();
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            messages.add(((SupportChat) adapter.getItem(i)).getMessage());
        }
        return messages;
    }

    /**
     * Both answers are expected with PUSH_ID 21, the push that opened the screen, even after push
     * 22 arrives. The request must also end with the message and be answered 200.
     */
    private static void waitForReplySent(String message) throws Exception {
        TestEnv.waitFor(() -> TestEnv.server().requests().stream().anyMatch(line -> line.contains("/support/reply ")
                && line.contains("\"PUSH_ID\":21,") && line.endsWith("\"MESSAGE\":\"" + message + "\"}} -> 200")));
    }

    @Test
    public void repliesAreListedAndUserRepliesFromScreenAndNotificationAreSent() throws Exception {
        Notification first = supportReply(21, "How can we help?");
        first.contentIntent.send();
        ActivityController<lk.bhasha.rupa.activities.SupportActivity> controller = Robolectric.buildActivity(
                lk.bhasha.rupa.activities.SupportActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SupportActivity activity = controller.get();

        // Push 22 arrives while the screen is open, so it is added to the list already shown.
        supportReply(22, "Which show?");
        ((EditText) activity.findViewById(R.id.et_support_message)).setText("Gamana does not play");
        activity.findViewById(R.id.btn_support_send).performClick();
        waitForReplySent("Gamana does not play");

        // The first action on the notification is its reply action. Its saved intent gets the
        // typed text under the reply key and is delivered to the open activity as a new intent.
        Intent replyIntent = shadowOf(first.actions[0].actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence(BhashaNotificationManager.NOTIFICATION_REPLY_MESSAGE, "Episode 5");
        RemoteInput.addResultsToIntent(new RemoteInput[]{
                new RemoteInput.Builder(BhashaNotificationManager.NOTIFICATION_REPLY_MESSAGE).build()}, replyIntent, typed);
        controller.newIntent(replyIntent);
        waitForReplySent("Episode 5");

        // Replies and user answers appear in the order they were received or sent.
        assertEquals(Arrays.asList("How can we help?", "Which show?", "Gamana does not play", "Episode 5"), chat(activity));
        controller.destroy();
    }
}
