/*
 * Checks that when the main screen opens without stored category ids, it fetches the categories
 * from the API. It also checks that the first drawer row then opens the show list for category
 * "1". TestEnv.settle() lets the fetch finish before the drawer is clicked.
 */
package lk.bhasha.rupa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.activities.ShowListActivity;

@RunWith(RobolectricTestRunner.class)
public class SaveCategoriesToDBTest {

    @Test
    public void drawerWithoutCategoryIdsLoadsThemAndItsRowsOpenCategories() throws Exception {
        TestEnv.setUp();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the category fetch to finish so the drawer rows carry category ids.
        TestEnv.settle();

        ((RecyclerView) main.findViewById(R.id.drawer_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowListActivity.class.getName(), category.getComponent().getClassName());
        // The first drawer row belongs to category "1", passed in the categoryId extra.
        assertEquals("1", category.getStringExtra("categoryId"));
        assertTrue(TestEnv.server().requests().toString().contains("http://video-api.example/api/categories"));
    }
}
