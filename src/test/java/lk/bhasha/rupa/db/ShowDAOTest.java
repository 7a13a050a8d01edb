package lk.bhasha.rupa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void recommendedShowsAreTheFiveMostViewedUnbookmarkedOnesWithMoreThanTwoViews() throws Exception {
        TestEnv.setUp();
        DBManager db = DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication()));
        db.openDatabase();
        addShow(1, 1, 20);   // bookmarked
        addShow(2, 0, 2);    // too few views
        assertFalse(ShowDAO.hasFrequentlyWatchedShows());

        addShow(3, 0, 3);
        addShow(4, 0, 9);
        addShow(5, 0, 7);
        addShow(6, 0, 8);
        addShow(7, 0, 10);
        addShow(8, 0, 6);
        assertTrue(ShowDAO.hasFrequentlyWatchedShows());
        ArrayList<FeedItem> recommended = ShowDAO.getFrequentlyWatchedShows();
        db.closeDatabase();

        List<String> ids = new ArrayList<>();
        for (FeedItem item : recommended) {
            ids.add(((Show) item).getProgram_id());
        }
        assertEquals(List.of("7", "4", "6", "5", "8"), ids);
    }

    private static void addShow(int id, int subscribed, int views) {
        Show show = new Show();
        show.setProgram_id(String.valueOf(id));
        show.setCategoryId("1");
        show.setSubscribed(subscribed);
        ShowDAO.addShows(show);
        DBManager.mDatabase.execSQL("UPDATE shows SET views=? WHERE id=?", new Object[]{views, id});
    }
}
