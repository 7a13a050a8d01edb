/*
 * Checks through Robolectric that EpisodeDAO updates an episode whose id is already stored instead
 * of adding a second row, and lists a show's episodes by episode number, newest first. It also
 * checks that ShowDAO flips a show's subscription and sorts shows into ended or ongoing by their
 * show date. Each test opens the DBManager singleton in setUp and closes it in tearDown, and the
 * static DAO calls in between run on that open database. The helpers add rows only through the
 * DAOs, so the tests also cover the insert paths.
 */
package lk.bhasha.rupa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;

/** The ShowDAO and EpisodeDAO rules the episode list and category screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListDAOTest {
    /**
     * Opened before each test and closed after it; the DAOs are static and use whatever database
     * DBManager has open.
     */
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        db = DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication()));
        db.openDatabase();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    private static boolean addEpisode(String id, String title, String link) {
        Episode e = new Episode();
        e.setEpisode_id(id);
        // The show id is the first character of the episode id, so "7001" belongs to show 7 and
        // "8011" to show 8. The listing test counts on this to leave 8011 out.
        e.setProgram_id(id.substring(0, 1));
        e.setTitle(title);
        e.setVideo_link(link);
        e.setDescription("null");
        return EpisodeDAO.addEpisodes(e);
    }

    private static void addShow(String id, String days) {
        Show show = new Show();
        show.setProgram_id(id);
        show.setCategoryId("1");
        show.setShowDate(days);
        ShowDAO.addShows(show);
    }

    @Test
    public void addEpisodesInsertsThenUpdatesTheSameId() {
        assertTrue(addEpisode("7001", "1", "oldLink"));
        assertTrue(addEpisode("7001", "1", "newLink"));

        // One row for show 7 means the second add replaced the first. The link is looked up by
        // show id and episode title, and the lookup returns the later link.
        assertEquals(1, EpisodeDAO.getEpisodeListForShow(7).size());
        assertEquals("newLink", EpisodeDAO.getVideoLinkOfEpisode("7", "1"));
    }

    @Test
    public void episodeListOfAShowIsNewestFirstByEpisodeNumber() {
        addEpisode("7009", "9", "a");
        addEpisode("7010", "10", "b");
        addEpisode("7002", "2", "c");
        addEpisode("8011", "11", "d");

        List<String> titles = new ArrayList<>();
        for (FeedItem item : EpisodeDAO.getEpisodeListForShow(7)) {
            titles.add(((Episode) item).getTitle());
        }
        // The order is by number: 10, 9, 2. A text sort, newest first, would give "9", "2", "10".
        assertEquals(List.of("10", "9", "2"), titles);
    }

    @Test
    public void subscribeShowTogglesAndAnswersMinusOneForAnUnknownShow() {
        addShow("11", "0");
        // subscribeShow returns the new state (1, then 0 on the second call) and -1 when no show
        // has that id.
        assertEquals(1, ShowDAO.subscribeShow(11));
        assertTrue(ShowDAO.isShowSubscribed("11"));
        assertEquals(0, ShowDAO.subscribeShow(11));
        assertFalse(ShowDAO.isShowSubscribed("11"));
        assertEquals(-1, ShowDAO.subscribeShow(99));
    }

    @Test
    public void showTypeIsEndedForDayZeroOngoingForAirDaysAndEmptyForAnUnknownShow() {
        addShow("11", "0");
        addShow("12", "1,3,5");
        // A show date of "0" counts as ended and a list of air days counts as ongoing. An id with
        // no row gives an empty string, not null.
        assertEquals("ended", ShowDAO.getShowType("11"));
        assertEquals("ongoing", ShowDAO.getShowType("12"));
        assertEquals("", ShowDAO.getShowType("99"));
    }
}
