/*
 * Tests ShowDAO on the Robolectric database: adding a known show again, searching by English or
 * Sinhala name, and choosing recommended shows by view count. setUp opens the DBManager singleton.
 * Where no DAO method exposes a column, the tests read or write DBManager.mDatabase directly. The
 * int-based addShow writes the view count with SQL after the insert, which lets each test set the
 * exact numbers the ranking needs.
 */
package lk.bhasha.rupa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;

@RunWith(RobolectricTestRunner.class)
public class ShowDAOTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication())).openDatabase();
    }

    private static Show show(String id, String nameEn, String nameSi) {
        Show s = new Show();
        s.setProgram_id(id);
        s.setName_en(nameEn);
        s.setName_si(nameSi);
        s.setCategoryId("1");
        s.setShowDate("Mon");
        return s;
    }

    private static List<String> ids(ArrayList<FeedItem> shows) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : shows) {
            ids.add(((Show) item).getProgram_id());
        }
        return ids;
    }

    @Test
    public void addShowsUpdatesAKnownShowButKeepsItsSubscriptionAndViews() {
        ShowDAO.addShows(show("101", "Sanda Eliya", "සඳ එළිය"));
        // The show is subscribed and viewed once before it is added again, so the test can see
        // whether the second add overwrote those columns.
        assertEquals(1, ShowDAO.subscribeShow(101));
        ShowDAO.incrementViewCountForShow("101");

        ShowDAO.addShows(show("101", "Sanda Eliya 2", "සඳ එළිය 2"));

        assertTrue(ShowDAO.isShowSubscribed("101"));
        assertEquals("Sanda Eliya 2", ShowDAO.getShowNameByShowId("101"));
        // COUNT of 1 shows the second add did not insert a new row. MAX(views) of 1 shows the
        // earlier view survived while the name changed.
        try (Cursor c = DBManager.mDatabase.rawQuery("SELECT COUNT(*), MAX(views) FROM shows", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void searchUsesTheSinhalaNameOnlyWhenTheFirstLetterIsSinhalaAndSortsByThatName() {
        ShowDAO.addShows(show("101", "Sanda Eliya", "සඳ එළිය"));
        ShowDAO.addShows(show("104", "Wessa", "වැස්ස"));
        ShowDAO.addShows(show("102", "Gamana", "ගමන"));

        // A Latin query matches English names as a substring, regardless of case. "s" finds "Sanda
        // Eliya" and "Wessa" but not "Gamana", and the results come in English-name order.
        assertEquals(List.of("101", "104"), ids(ShowDAO.getSearchResults("s")));
        // A Sinhala first letter switches the search to the Sinhala name and the sort to that name
        // as well, so "වැස්ස" comes before "සඳ එළිය".
        assertEquals(List.of("104", "101"), ids(ShowDAO.getSearchResults("ස")));
        // The query starts with a Latin letter, so only English names are searched, and no English
        // name contains the whole mixed string.
        assertEquals(List.of(), ids(ShowDAO.getSearchResults("Gamana ගමන")));
        // An empty query returns every show in English-name order: Gamana, Sanda Eliya, Wessa.
        assertEquals(List.of("102", "101", "104"), ids(ShowDAO.getSearchResults("")));
    }

    @Test
    public void recommendedShowsAreTheFiveMostViewedUnbookmarkedOnesWithMoreThanTwoViews() throws Exception {
        addShow(1, 1, 20);   // bookmarked
        addShow(2, 0, 2);    // too few views
        // Show 1 is bookmarked, so its 20 views don't count, and show 2 has only 2 views, not more
        // than two; none qualifies yet.
        assertFalse(ShowDAO.hasFrequentlyWatchedShows());

        addShow(3, 0, 3);
        addShow(4, 0, 9);
        addShow(5, 0, 7);
        addShow(6, 0, 8);
        addShow(7, 0, 10);
        addShow(8, 0, 6);
        assertTrue(ShowDAO.hasFrequentlyWatchedShows());
        // Qualifying shows ranked by views are 7 (10), 4 (9), 6 (8), 5 (7), 8 (6) and 3 (3). Only
        // the first five are returned, so show 3 drops out.
        assertEquals(List.of("7", "4", "6", "5", "8"), ids(ShowDAO.getFrequentlyWatchedShows()));
    }

    private static void addShow(int id, int subscribed, int views) {
        Show show = new Show();
        show.setProgram_id(String.valueOf(id));
        show.setCategoryId("1");
        show.setSubscribed(subscribed);
        ShowDAO.addShows(show);
        // The view count is written after addShows, using the numeric id that matches the program
        // id string.
        DBManager.mDatabase.execSQL("UPDATE shows SET views=? WHERE id=?", new Object[]{views, id});
    }
}
