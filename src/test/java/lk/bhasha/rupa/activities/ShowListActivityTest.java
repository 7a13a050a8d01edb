/*
 * Checks the category screen, ShowListActivity, opened with a categoryId extra: its collapsing
 * title, banner pager, ongoing and ended tabs, and the shows listed on each tab page, plus the
 * bookmark round trip through the episode screen. The open helper builds the activity and idles
 * the main looper so the pages are filled. page and names then read a tab's ShowListFragment from
 * the pager adapter and list its shows' English names in adapter order. Category "1" has both
 * ongoing and ended shows, and category "2" has only ongoing ones.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.adapters.PagerAdapter;
import lk.bhasha.rupa.fragments.ShowListFragment;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;

@RunWith(RobolectricTestRunner.class)
public class ShowListActivityTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        TestEnv.loadShows();
    }

    /**
     * Starts the screen for one category and runs queued main-thread work so the tab fragments
     * hold their data before callers look.
     */
    private static ShowListActivity open(String categoryId) {
        ShowListActivity activity = Robolectric.buildActivity(ShowListActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ShowListActivity.class).putExtra("categoryId", categoryId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the fragment that the pager adapter holds at the given tab index; the cast assumes
     * every page is a ShowListFragment.
     */
    private static ShowListFragment page(ShowListActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.main_view_pager_show_list);
        return (ShowListFragment) ((PagerAdapter) pager.getAdapter()).getFragment(index);
    }

    /**
     * Collects getName_en of every feed item in the fragment's adapter, in list order; an item
     * that is not a Show makes the cast throw.
     */
    private static List<String> names(ShowListFragment fragment) {
        List<String> names = new ArrayList<>();
        for (FeedItem item : fragment.getAdapter().getFeedItems()) {
            names.add(((Show) item).getName_en());
        }
        return names;
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void categoryShowsBannerTabsListsAndTakesBookmarkResult() throws Exception {
        ShowListActivity activity = open("1");

        assertEquals("ටෙලිනාට්‍ය", ((CollapsingToolbarLayout) activity.findViewById(
                R.id.collapsing_tool_bar_layout_show_list)).getTitle().toString());
        // The banner pager for category "1" holds six pages.
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.sliding_image_view_pager_show_list)).getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.tab_layout_show_list);
        assertEquals(activity.getString(R.string.tab_title_ongoing_shows_si), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_title_ended_shows_si), tabs.getTabAt(1).getText().toString());
        // Tab 0 holds the ongoing shows and tab 1 the ended ones; both expected lists are in
        // alphabetical order of English name.
        assertEquals(List.of("Gamana", "Hiru Kirana", "Ran Kanda", "Sanda Eliya"), names(page(activity, 0)));
        assertEquals(List.of("Piyapath", "Wessa"), names(page(activity, 1)));

        // bookmark toggle on the row of Gamana (show 102)
        RecyclerView list = page(activity, 0).getView().findViewById(R.id.recycler_show_list);
        // Position 0 is Gamana, the first show in the ongoing list above.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.btnSubscribe).performClick();
        assertTrue(TestEnv.subscribed("102"));

        // the episode screen opened from the row removes the bookmark; its 502 result is applied here
        row.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowListActivity.OPEN_EPISODE_ACTIVITY_REQUEST, opened.requestCode);
        ShadowActivity episodeScreen = EpisodeListActivityTest.bookmarkThenUp(opened.intent);
        // Until that result is delivered the bookmark still reads as set, so the removal happens
        // only through this screen's result handling.
        assertTrue(TestEnv.subscribed("102"));
        shadowOf(activity).receiveResult(opened.intent, episodeScreen.getResultCode(), episodeScreen.getResultIntent());
        assertFalse(TestEnv.subscribed("102"));
        // The Show held in the first page's adapter is updated as well as the database row.
        assertEquals(0, ((Show) page(activity, 0).getAdapter().getFeedItems().get(0)).getSubscribed());
    }

    @Test
    public void categoryWithOnlyOngoingShowsHasOneListWithoutTabs() {
        ShowListActivity activity = open("2");

        // With no ended shows the tab strip is hidden and the pager has a single page.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout_show_list).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_view_pager_show_list)).getAdapter().getCount());
        assertEquals(List.of("Evening News", "News Review"), names(page(activity, 0)));
    }
}
