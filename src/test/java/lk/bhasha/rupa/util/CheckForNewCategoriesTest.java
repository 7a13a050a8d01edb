/*
 * Checks that the category sync sends the stored Sri Lankan local sync times shifted back 5 hours
 * 30 minutes. The first request goes to the categories endpoint and the second to main_view. After
 * the sync, both stored times are replaced and the fetched categories are saved in the database.
 */
package lk.bhasha.rupa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.db.CategoryDAO;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;

@RunWith(RobolectricTestRunner.class)
public class CheckForNewCategoriesTest {

    @Test
    public void storedSriLankanSyncTimesAreSentShiftedBackFiveAndAHalfHours() throws Exception {
        TestEnv.setUp();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences times = app.getSharedPreferences("timestamp", 0);
        // These strings are the local times the last sync left in the "timestamp" preferences.
        times.edit().putString("category_timestamp", "2024-03-01 04:00:00")
                .putString("show_timestamp", "2024-03-01 05:10:00").commit();
        int before = TestEnv.server().requests().size();

        new CheckForNewCategories(app).execute("http://tvapi.example/api/categories");
        TestEnv.settle();
        // Only the first two requests after the starting count are checked, in the order the task
        // sends them.
        List<String> sent = TestEnv.server().requests().subList(before, before + 2);
        // 04:00 on 1 March minus 5:30 falls back across midnight to 22:30 on 29 February, since
        // 2024 is a leap year.
        assertTrue(sent.get(0), sent.get(0).contains("/api/categories {time=2024-02-29 22:30:00}"));
        // 05:10 minus 5:30 gives 23:40 the day before, sent as last_updated.
        assertTrue(sent.get(1), sent.get(1).contains("/api/main_view {") && sent.get(1).contains("last_updated=2024-02-29 23:40:00}"));
        assertNotEquals("2024-03-01 04:00:00", times.getString("category_timestamp", ""));
        assertNotEquals("2024-03-01 05:10:00", times.getString("show_timestamp", ""));
        DBManager db = DBManager.initializeInstance(DBHelper.getInstance(app));
        db.openDatabase();
        // Seven categories are stored once the sync has finished.
        assertEquals(7, CategoryDAO.getNoOfCategories());
        db.closeDatabase();
    }
}
