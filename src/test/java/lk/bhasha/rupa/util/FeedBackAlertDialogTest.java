/*
 * Checks the show request dialog. Submitting with empty fields sends nothing and keeps the dialog
 * open. A filled-in request posts both fields to /api/feedback and shows a toast. A repeat and a
 * failed request each get a toast of their own. submit() fills the fields, clicks the button and
 * waits for the dialog to close. The failure is forced by pointing the HTTP proxy port at a closed
 * socket, and tearDown calls TestEnv.online() and settle() before the next test.
 */
package lk.bhasha.rupa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedBackAlertDialogTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.online();
        TestEnv.settle();
    }

    /**
     * Keeps only the request log lines that went to /api/feedback.
     */
    private static List<String> feedbackSent() {
        List<String> sent = TestEnv.server().requests();
        sent.removeIf(r -> !r.contains("/api/feedback"));
        return sent;
    }

    /** Types both fields, submits and waits until the dialog closes; gives the toast. */
    private static String submit(FeedBackAlertDialog dialog, String showName, String channel) throws Exception {
        ((EditText) dialog.findViewById(R.id.txt_show_name)).setText(showName);
        ((EditText) dialog.findViewById(R.id.txt_feedback)).setText(channel);
        dialog.findViewById(R.id.btn_submit).performClick();
        TestEnv.waitFor(() -> !dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void drawerFeedbackRowSendsBothFieldsAndClosesOnSuccess() throws Exception {
        TestEnv.loadShows();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.drawer_list)).findViewHolderForAdapterPosition(7).itemView.performClick();
        FeedBackAlertDialog dialog = (FeedBackAlertDialog) ShadowDialog.getLatestDialog();

        int sent = feedbackSent().size();
        dialog.findViewById(R.id.btn_submit).performClick();
        TestEnv.settle();
        // With both fields empty, no feedback request is sent and the dialog stays open.
        assertEquals(sent, feedbackSent().size());
        assertTrue(dialog.isShowing());

        // The nanoTime suffix keeps the name unique across runs, so the server does not answer
        // with the already-submitted message.
        String name = "Hiru Gee " + System.nanoTime();
        assertEquals("Show request submitted!", submit(dialog, name, "Hela TV"));
        String request = feedbackSent().get(sent);
        // The request must carry the typed channel and show name as its form values.
        assertTrue(request, request.contains("channel=Hela TV") && request.contains("showName=" + name));
    }

    @Test
    public void aRepeatAndAFailedRequestGetTheirOwnToasts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String channel = "Nil TV " + System.nanoTime();
        FeedBackAlertDialog first = new FeedBackAlertDialog(activity, true);
        first.show();
        assertEquals("Show request submitted!", submit(first, "", channel));
        FeedBackAlertDialog repeat = new FeedBackAlertDialog(activity, true);
        repeat.show();
        // The same channel a second time gets the already-submitted toast.
        assertEquals("You have already submitted the show.", submit(repeat, "", channel));

        // The port is free only while the socket is open, so once it closes, requests through that
        // proxy port fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        FeedBackAlertDialog failed = new FeedBackAlertDialog(activity, true);
        failed.show();
        assertEquals("Please try again.", submit(failed, "Gamana", "Ran TV"));
        // The failed request never reached the server's feedback log.
        assertFalse(feedbackSent().toString().contains("Ran TV"));
    }
}
