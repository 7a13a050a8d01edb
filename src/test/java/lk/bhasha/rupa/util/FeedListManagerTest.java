package lk.bhasha.rupa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.db.PopularImagesDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.fragments.HomeTabsFragment;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.SectionDivider;
import lk.bhasha.rupa.models.SectionHeader;
import lk.bhasha.rupa.models.Show;

/** The home feed's layout rules: section order by index and where My Shows rows go in and come out. */
@RunWith(RobolectricTestRunner.class)
public class FeedListManagerTest {
    /**
     * Each test uses a fresh FeedListManager on the application context, so no screen is attached
     * unless a test builds one.
     */
    private Application app;
    private DBManager db;
    private FeedListManager feed;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        // The static handlers are reset so no handler from an earlier test is attached when the
        // feed is processed.
        HomeTabsFragment.mainFeedHandler = null;
        MainActivity.mainActivityHandler = null;
        db = DBManager.initializeInstance(DBHelper.getInstance(app));
        feed = new FeedListManager(app);
    }

    @Test
    public void sectionsFollowTheirIndexAndMyShowsRowsGoInAndOutInPlace() {
        // The database is opened only to seed My Shows and its episodes, then closed again before
        // the feed is processed.
        db.openDatabase();
        ShowDAO.addShows(show("7", 1));   // My Shows, watched episode 1 of 3: episode 2 is missed
        for (int title = 1; title <= 3; title++) {
            // Episode ids are 71, 72 and 73 with titles 1 to 3, and only title 1 is marked
            // watched.
            EpisodeDAO.addEpisodes(episode("7" + title, "7", title, title == 1 ? 1 : 0));
        }
        ShowDAO.addShows(show("8", 0));
        db.closeDatabase();

        receive(feedJson(5));
        // Latest Episodes, Missed Episodes, My Shows, Popular Shows (5), New Shows, Recommended
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), headers());
        // Every section takes a header, its rows and a divider. Popular has 5 rows, so 7 items;
        // the other five sections have one row each, so 3 items. That gives 22 in all. My Shows
        // holds only show 7, because show 8 is not subscribed.
        assertEquals(3 + 3 + 3 + 7 + 3 + 3, items().size());
        // Items 0–2 are Latest, 3–5 Missed and 6 the My Shows header, so index 7 is show 7.
        assertEquals("7", ((Show) items().get(7)).getProgram_id());
        db.openDatabase();
        // The five popular shows are also saved as popular images.
        assertEquals(5, PopularImagesDAO.getPopularImages().size());
        db.closeDatabase();

        Show added = show("8", 1);
        feed.insertFeedItem(3, added);
        assertSame(added, items().get(8));           // last in My Shows, before its divider
        assertTrue(items().get(9) instanceof SectionDivider);
        // A new Show object with id 7 still removes the stored one, so removal does not depend on
        // object identity.
        feed.removeItemFromFeedList(3, show("7", 0));
        assertSame(added, items().get(7));
        feed.removeItemFromFeedList(3, added);        // the last one takes its header and divider along
        assertEquals(Arrays.asList(1, 2, 4, 5, 6), headers());
        // Removing the last My Shows row drops its header and divider too, so 22 − 3 = 19 items
        // remain.
        assertEquals(3 + 3 + 7 + 3 + 3, items().size());
        feed.insertFeedItem(3, added);                // and a first one brings them back in place
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), headers());
        assertSame(added, items().get(7));

        // A one-element array lets the anonymous observer increase the count.
        int[] wholeChanges = {0};
        feed.getFeedListAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                wholeChanges[0]++;
            }
        });
        receive(feedJson(4));                         // fewer than five popular shows: no such section
        assertEquals(Arrays.asList(1, 2, 3, 5, 6), headers());
        assertTrue(wholeChanges[0] > 0);              // the list shown was replaced, not only changed in place
    }

    @Test
    public void aShowWithoutAViewCountIsLeftOutAndAnEmptySectionKeepsTheRest() {
        // The first view_count in the JSON belongs to popular show 20, so that show is dropped,
        // and recomended_shows is emptied.
        receive(feedJson(6).replaceFirst("\"view_count\":\"10\"", "\"view_count\":\"null\"")
                .replaceFirst("\"recomended_shows\":\\[[^]]*]", "\"recomended_shows\":[]"));
        // Five popular shows remain, enough to keep section 4. Sections 2 and 3 are absent because
        // the database is empty in this test.
        assertEquals(Arrays.asList(1, 4, 5, 6), headers());
        // 3 + 7 + 3 + 2 = 15 items.
        assertEquals(3 + 7 + 3 + 2, items().size());
    }

    @Test
    public void aFeedThatFailsAfterTheMainScreenClosedIsDropped() {
        // Offline, the main screen's own feed request fails, and a failure is then delivered by
        // hand after the screen is destroyed.
        TestEnv.offline();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The manager is taken from the home feed fragment by reflection, since only the fragment
        // holds it.
        feed = ReflectionHelpers.getField(main.get().getPagerAdapter().getFragment(HomeTabsFragment.INDEX_MAIN_FEED_FRAGMENT), "feedListManager");
        main.pause().stop().destroy();
        Message msg = new Message();
        msg.obj = new Object[]{null, "timeout"};
        // The test passes if delivering the failure to a destroyed screen throws nothing.
        feed.onProcessFinished(msg);
    }

    private void receive(String json) {
        Message msg = new Message();
        // The message holds the JSON and then the error text, with null meaning no error.
        msg.obj = new Object[]{json, null};
        feed.onProcessFinished(msg);
    }

    private ArrayList<FeedItem> items() {
        return feed.getFeedListAdapter().getFeedItems();
    }

    private List<Integer> headers() {
        List<Integer> indexes = new ArrayList<>();
        for (FeedItem item : items()) {
            if (item instanceof SectionHeader) {
                indexes.add(item.getSectionIndex());
            }
        }
        return indexes;
    }

    /**
     * Popular shows get ids 20, 21, and so on up to the count asked for. Recommended, promoted and
     * latest each hold one entry, with ids 30, 31 and 32.
     */
    private static String feedJson(int popular) {
        StringBuilder shows = new StringBuilder();
        for (int i = 0; i < popular; i++) {
            shows.append(i == 0 ? "" : ",").append(item(String.valueOf(20 + i)));
        }
        return "{\"popular_shows\":[" + shows + "],\"recomended_shows\":[" + item("30") + "],\"promoted_shows\":["
                + item("31") + "],\"latest_episodes\":[" + item("32") + "]}";
    }

    /** A feed entry with the keys the show and episode parsers read. */
    private static String item(String id) {
        return "{\"program_id\":\"" + id + "\",\"episode_id\":\"" + id + "01\",\"title\":\"1\",\"date\":\"2026-01-01\","
                + "\"video_link\":\"v" + id + "\",\"description\":\"d\",\"cover_image\":\"c" + id + ".jpg\",\"name_en\":\"S"
                + id + "\",\"name_si\":\"S\",\"channel_name_en\":\"C\",\"channel_name_si\":\"C\",\"view_count\":\"10\","
                + "\"category_id\":\"1\"}";
    }

    /**
     * Builds an in-memory show with the English name "S" followed by its id.
     */
    private static Show show(String id, int subscribed) {
        Show show = new Show();
        show.setProgram_id(id);
        show.setName_en("S" + id);
        show.setCategoryId("1");
        show.setSubscribed(subscribed);
        return show;
    }

    /**
     * Builds an episode whose title is its number, with a watched flag of 0 or 1.
     */
    private static Episode episode(String id, String showId, int title, int watched) {
        Episode episode = new Episode();
        episode.setEpisode_id(id);
        episode.setProgram_id(showId);
        episode.setTitle(String.valueOf(title));
        episode.setWatched(watched);
        return episode;
    }
}
