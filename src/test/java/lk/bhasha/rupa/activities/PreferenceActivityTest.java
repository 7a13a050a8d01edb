/*
 * One Robolectric test follows a language and ad setting change across screens. It starts on show
 * 101's episode screen with ads on, where the first row is an ad (type 0). It then opens settings
 * from the toolbar menu, picks English and turns the ad switch off. The main screen that follows
 * must show English tab titles and open settings from drawer row 8. Finally the episode screen is
 * opened again, and its first row must be an episode (type 1). TestEnv.setUp runs inside the test,
 * since the class has no @Before.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.util.AppHandler;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
    /**
     * Read once when the test instance is built. It is used to read the launched intents and the
     * saved preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    /** The episode screen of show 101, once listed; gives its first row's type (0 ad, 1 episode). */
    private int episodesFirstRow(EpisodeListActivity[] screen) throws Exception {
        Intent intent = new Intent(app, EpisodeListActivity.class).putExtra("showId", "101");
        screen[0] = Robolectric.buildActivity(EpisodeListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen[0].findViewById(R.id.episodeListView);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list.getAdapter().getItemViewType(0);
    }

    /**
     * Consumes the next started activity, so each call checks the launch after the previous one,
     * and fails if that launch is for another class.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsFromEpisodeMenuSwitchToEnglishWithoutAdsThenMainAndItsDrawerFollow() throws Exception {
        TestEnv.setUp();
        TestEnv.loadShows();
        EpisodeListActivity[] episodes = new EpisodeListActivity[1];
        assertEquals(0, episodesFirstRow(episodes));
        // Gives the toolbar 100 ms of looper time to build its menu, so action_settings exists
        // when it is performed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Toolbar) episodes[0].findViewById(R.id.toolbar_episode_list)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertTrue(episodes[0].isFinishing());

        // Settings is built from the exact intent the episode screen launched.
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, next(PreferenceActivity.class)).setup().get();
        settings.findViewById(R.id.rb_english_preference).performClick();
        settings.findViewById(R.id.sw_show_ads_preference).performClick();
        assertEquals(app.getString(R.string.pref_language_title_en),
                ((TextView) settings.findViewById(R.id.tv_language_title_preference)).getText().toString());
        // Leaving settings with Back must finish it. By then the language must be saved as "2" and
        // the ad preference as false, and MainActivity must be the next launch.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("applicationLanguage", null));
        assertFalse(AppHandler.getSavedAdPreference(app));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout_main);
        assertEquals(app.getString(R.string.tab_title_home_en), tabs.getTabAt(0).getText().toString());
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_list);
        // Row 8 is scrolled to and laid out with an idle, so its view holder exists before it is
        // clicked.
        drawer.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewHolderForAdapterPosition(8).itemView.performClick();
        next(PreferenceActivity.class);
        assertTrue(main.isFinishing());
        // With ads turned off, the reopened episode screen's first row must be an episode (type 1)
        // instead of an ad.
        assertEquals(1, episodesFirstRow(episodes));
    }
}
