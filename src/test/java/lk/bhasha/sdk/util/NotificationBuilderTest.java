/*
 * Drives NotificationBuilder under Robolectric. Each test builds a push from a string map, lets
 * the main looper run past the builder's delay, and reads back what NotificationManager holds
 * under the push_id. Sinhala text is expected in custom RemoteViews layouts, and Latin text in the
 * platform's plain, BigText or BigPicture styles. The tests also check which screen a tap opens
 * and that override clears earlier notifications.
 */
package lk.bhasha.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.SplashActivity;
import lk.bhasha.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {
    /**
     * The builder loads this as the cover, and descriptionOrCoverGivesTheBigView opens it
     * directly, so the test environment must answer this URL.
     */
    private static final String COVER = "http://static.example/push/cover.png";
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Builds the push from key/value pairs (push_id first) and returns what was posted after the 1 s delay. */
    private Notification push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments are key then value, so an odd count throws ArrayIndexOutOfBoundsException; a
        // repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        new NotificationBuilder(app, data).build();
        // Without advancing the main looper's clock, the delayed post has not run and
        // getNotification finds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The notification id is the push_id value, so pairs[1] must be an integer string or
        // parseInt throws.
        return shadowOf(manager).getNotification(Integer.parseInt(pairs[1]));
    }

    /**
     * The platform stores the style's class name here, which tells BigTextStyle from
     * BigPictureStyle.
     */
    private static String template(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void sinhalaTextIsDrawnIntoCustomViewsOtherTextStaysPlain() {
        Notification english = push("push_id", "1", "title", "Gamana", "body", "A new episode is out");
        // Latin-only text gets no custom view, so the title stays in the standard extras.
        assertNull(english.contentView);
        assertEquals("Gamana", english.extras.getString(Notification.EXTRA_TITLE));

        Notification sinhala = push("push_id", "2", "title", "Gamana", "body", "නව කොටස");
        assertEquals(R.layout.custom_notification_collapsed_icon, sinhala.contentView.getLayoutId());
        // Neither desc nor cover was given, so only the collapsed layout is set.
        assertNull(sinhala.bigContentView);
        // Inflating the RemoteViews into a throwaway parent shows that the title ImageView really
        // received a drawable.
        FrameLayout parent = new FrameLayout(app);
        ImageView title = sinhala.contentView.apply(app, parent).findViewById(R.id.img_notification_title);
        assertNotNull(title.getDrawable());

        // default=true keeps even Sinhala text in the plain platform layout.
        Notification asked = push("push_id", "3", "title", "ගමන", "body", "නව කොටස", "default", "true");
        assertNull(asked.contentView);
    }

    @Test
    public void descriptionOrCoverGivesTheBigView() throws Exception {
        // For Sinhala text, a desc selects the expanded layout and a cover selects the cover
        // layout; Latin text gets the platform styles instead.
        assertEquals(R.layout.custom_notification_expanded_icon,
                push("push_id", "4", "title", "ගමන", "desc", "අද රාත්‍රී 8.30ට").bigContentView.getLayoutId());
        assertEquals(R.layout.custom_notification_cover,
                push("push_id", "5", "title", "ගමන", "cover", COVER).bigContentView.getLayoutId());
        assertEquals("android.app.Notification$BigTextStyle",
                template(push("push_id", "6", "title", "Gamana", "desc", "Tonight at 8.30")));
        assertEquals("android.app.Notification$BigPictureStyle",
                template(push("push_id", "7", "title", "Gamana", "cover", COVER)));

        // with a thumbnail as well, the cover stays the big picture
        Notification both = push("push_id", "14", "title", "Gamana", "cover", COVER, "thumb", "http://static.example/push/thumb.png");
        // Only the top-left pixel is compared, which tells the cover from the thumbnail as long as
        // the two images differ there.
        Bitmap cover = BitmapFactory.decodeStream(new URL(COVER).openStream());
        assertEquals(cover.getPixel(0, 0), ((Bitmap) both.extras.getParcelable(Notification.EXTRA_PICTURE)).getPixel(0, 0));
    }

    @Test
    public void tapOpensNamedActivityWithParametersElseUrlElseLauncher() {
        // The parameters JSON object becomes string extras, and the push_id is added as an int
        // extra.
        Intent named = shadowOf(push("push_id", "8", "title", "Gamana", "activity", EpisodeListActivity.class.getName(),
                "parameters", "{\"showId\":\"102\",\"pushMsg\":\"yes\"}").contentIntent).getSavedIntent();
        assertEquals(EpisodeListActivity.class.getName(), named.getComponent().getClassName());
        assertEquals("102", named.getStringExtra("showId"));
        assertEquals("yes", named.getStringExtra("pushMsg"));
        assertEquals(8, named.getIntExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, 0));

        // The url arrives percent-encoded and wins over activity: the intent is ACTION_VIEW on the
        // decoded address.
        Intent link = shadowOf(push("push_id", "9", "title", "Gamana", "url", "http%3A%2F%2Fexample.org%2Fa%3Fb%3D1",
                "activity", EpisodeListActivity.class.getName()).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.org/a?b=1", link.getDataString());

        // With neither activity nor url, a tap falls back to SplashActivity.
        Intent plain = shadowOf(push("push_id", "10", "title", "Gamana").contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), plain.getComponent().getClassName());
    }

    @Test
    public void overrideClearsEarlierNotifications() {
        // Three pushes with distinct ids; only the last sets override, so only its own
        // notification is left.
        push("push_id", "11", "title", "Gamana");
        push("push_id", "12", "title", "Wessa");
        push("push_id", "13", "title", "Ran Kanda", "override", "true");
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(shadowOf(manager).getNotification(13));
    }
}
