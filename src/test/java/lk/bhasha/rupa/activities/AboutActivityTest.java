/*
 * Checks the About screen reached from the episode list's toolbar menu. It loads categories and
 * shows, opens EpisodeListActivity for show "101" and fires the about action. It then expects the
 * application to hold a screenshot and the next started intent to target AboutActivity, which must
 * show the app name, a version containing "4.9" and that same screenshot as its background.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.configs.RoopaApplication;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with the server, the network state and the app's static singletons
        // reset.
        TestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Waits until the AsyncTask pool has stayed idle for five polls in a row, so no task runs
        // on into the next test.
        TestEnv.settle();
    }

    @Test
    public void episodeMenuAboutShowsNameAndVersionOverAScreenshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This has to come before the episode list opens, so the DB already holds the downloaded
        // shows.
        TestEnv.loadShows();
        Intent intent = new Intent(app, EpisodeListActivity.class).putExtra("showId", "101");
        EpisodeListActivity episodes = Robolectric.buildActivity(EpisodeListActivity.class, intent).setup().get();
        // 100 ms of main-looper time lets posted work run before the menu action is fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Toolbar) episodes.findViewById(R.id.toolbar_episode_list)).getMenu().performIdentifierAction(R.id.action_about, 0);

        // The menu action is expected to have stored this bitmap on the application before
        // starting AboutActivity.
        Bitmap screenShot = RoopaApplication.getInstance().getScreenShot();
        assertNotNull(screenShot);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name_about)).getText().toString());
        String version = ((TextView) about.findViewById(R.id.tv_version_about)).getText().toString();
        // The version text is the failure message, so a mismatch prints what was shown.
        assertEquals(version, true, version.contains("4.9"));
        // assertSame demands the very same bitmap object, not an equal copy.
        assertSame(screenShot, ((BitmapDrawable) ((ImageView) about.findViewById(R.id.iv_background_about)).getDrawable()).getBitmap());
    }
}
