/*
 * Drives the search flow end to end under Robolectric. A query typed into MainActivity's toolbar
 * SearchView starts SearchResultMainActivity for a result, and the results helper reads its list
 * once it is filled. The rows are then checked for title, fallback cover, bookmark toggling and
 * opening the episode screen. Each test starts from TestEnv.setUp with the show data loaded and
 * ends by letting TestEnv settle pending work. The second test covers the empty case and the
 * language preference.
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
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class SearchResultMainActivityTest {
    /**
     * Robolectric application, used to read started activities and resource strings.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        TestEnv.loadShows();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    /**
     * Builds and shows the search screen for the given intent, then waits until its list has an
     * adapter, since results load in the background; callers can read the adapter at once.
     */
    private ListView results(Intent search) throws Exception {
        SearchResultMainActivity activity = Robolectric.buildActivity(SearchResultMainActivity.class, search).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.resultListView);
        TestEnv.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void searchBoxOnMainListsMatchesWithBookmarksAndATapOpensTheShow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's posted startup work run before its menu's search view is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clears show 102's cover image so its row must fall back to the bundled placeholder
        // drawable checked below.
        TestEnv.exec("UPDATE shows SET coverImage='' WHERE id=102");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_main);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("gam", true);
        // The search screen is started for a result with MainActivity's episode request code, so a
        // result from further down can reach MainActivity.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_EPISODE_ACTIVITY_REQUEST, opened.requestCode);
        Intent search = opened.intent;
        assertEquals(SearchResultMainActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("gam", search.getStringExtra("query"));

        ListView list = results(search);
        // Only one loaded show matches the query "gam".
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ගමන", ((TextView) row.findViewById(R.id.tvShowTitle)).getText().toString());
        assertEquals(R.drawable.fallback_img, shadowOf(((ImageView) row.findViewById(R.id.ivThumbImage)).getDrawable()).getCreatedFromResId());
        // Two clicks on the same button turn the bookmark on and then off again in the database.
        row.findViewById(R.id.btnSubscribe).performClick();
        assertTrue(TestEnv.subscribed("102"));
        row.findViewById(R.id.btnSubscribe).performClick();
        assertFalse(TestEnv.subscribed("102"));

        shadowOf(list).performItemClick(0);
        Intent episodes = shadowOf(app).getNextStartedActivity();
        assertEquals(EpisodeListActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals("102", episodes.getStringExtra("showId"));

        // the bookmark set on that episode screen comes back past the search screen to MainActivity, which saves it
        assertTrue((episodes.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // bookmarkThenUp runs that screen and returns its shadow; its result is then delivered to
        // MainActivity against the search intent, which was started with the episode request code.
        ShadowActivity episodeScreen = EpisodeListActivityTest.bookmarkThenUp(episodes);
        shadowOf(main).receiveResult(search, episodeScreen.getResultCode(), episodeScreen.getResultIntent());
        assertTrue(TestEnv.subscribed("102"));
    }

    @Test
    public void noMatchShowsTheNoResultsMessageInTheChosenLanguage() throws Exception {
        // The value "2" makes the no-results message come out in English, as the assertion
        // expects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("applicationLanguage", "2").commit();
        ListView list = results(new Intent(app, SearchResultMainActivity.class).putExtra("query", "zzz"));
        assertEquals(0, list.getAdapter().getCount());
        // The message view is a sibling of the list, so it is looked up from the list's parent.
        View message = ((View) list.getParent()).findViewById(R.id.tvSearchMessage);
        assertEquals(app.getString(R.string.no_results_en), ((TextView) message).getText().toString());
    }
}
