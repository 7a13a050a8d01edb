/*
 * Checks EpisodeDAO.getMissedEpisodes against three shows built by addShow. A bookmarked show with
 * two or more unwatched episodes newer than its last watched one reports exactly the next episode,
 * and a show that is not bookmarked reports nothing. The database is opened through DBManager
 * before the DAO calls and closed once the result is read, before the assertions run.
 */
package lk.bhasha.rupa.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;

@RunWith(RobolectricTestRunner.class)
public class EpisodeDAOTest {

    @Test
    public void missedEpisodeIsTheOneAfterTheLastWatchedWhenTwoOrMoreNewerAired() throws Exception {
        TestEnv.setUp();
        DBManager db = DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication()));
        db.openDatabase();
        addShow(1, 1, 5, 8);   // watched 5, newest 8: episode 6 missed
        addShow(2, 1, 5, 6);   // watched 5, newest 6: nothing missed
        addShow(3, 0, 1, 8);   // not bookmarked: not reported
        ArrayList<FeedItem> missed = EpisodeDAO.getMissedEpisodes();
        // Closed here, since the assertions read only the returned list.
        db.closeDatabase();

        assertEquals(1, missed.size());
        assertEquals("1", ((Episode) missed.get(0)).getProgram_id());
        assertEquals("6", ((Episode) missed.get(0)).getTitle());
    }

    /** A show with episodes 1..newest, of which 1..lastWatched are watched. */
    private static void addShow(int id, int subscribed, int lastWatched, int newest) {
        // Only id, category and bookmark flag are set on the show; the episodes refer to it
        // through their program id.
        Show show = new Show();
        show.setProgram_id(String.valueOf(id));
        show.setCategoryId("1");
        show.setSubscribed(subscribed);
        ShowDAO.addShows(show);
        for (int title = 1; title <= newest; title++) {
            Episode episode = new Episode();
            // Episode ids are id*100+title, so show 1 gets ids 101 to 108 with titles "1" to "8",
            // kept distinct across shows.
            episode.setEpisode_id(String.valueOf(id * 100 + title));
            episode.setProgram_id(String.valueOf(id));
            episode.setTitle(String.valueOf(title));
            // Titles up to lastWatched are marked watched; the rest stay unwatched.
            episode.setWatched(title <= lastWatched ? 1 : 0);
            EpisodeDAO.addEpisodes(episode);
        }
    }
}
