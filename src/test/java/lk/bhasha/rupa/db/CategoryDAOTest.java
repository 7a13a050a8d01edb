/*
 * Checks that CategoryDAO.addCategories inserts or updates by category id: adding id 3 twice
 * leaves one row with the second set of values, while id 4 keeps its own. setUp opens the database
 * through DBManager before any DAO call, since the DAO methods are static and take no database
 * argument.
 */
package lk.bhasha.rupa.db;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.models.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoryDAOTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication())).openDatabase();
    }

    /**
     * Builds a Category from its id, English and Sinhala names and view count, all given as
     * strings.
     */
    private static Category category(String id, String nameEn, String nameSi, String views) {
        Category c = new Category();
        c.setCategoryId(id);
        c.setCategoryNameEn(nameEn);
        c.setCategoryNameSi(nameSi);
        c.setCategoryViews(views);
        return c;
    }

    @Test
    public void addCategoriesInsertsANewIdAndUpdatesAKnownOneInPlace() {
        CategoryDAO.addCategories(category("3", "Politics", "දේශපාලන", "10"));
        CategoryDAO.addCategories(category("4", "Documentaries", "වාර්තා", "5"));
        CategoryDAO.addCategories(category("3", "Politics and Law", "දේශපාලන හා නීතිය", "25"));

        ArrayList<Category> list = CategoryDAO.getCategoryList();
        // Three adds across two ids leave two rows.
        assertEquals(2, list.size());
        Category updated = CategoryDAO.getCategoryById("3");
        assertEquals("Politics and Law", updated.getCategoryNameEn());
        assertEquals("දේශපාලන හා නීතිය", updated.getCategoryNameSi());
        assertEquals("25", updated.getCategoryViews());
        // The update of id 3 leaves id 4's view count as it was.
        assertEquals("5", CategoryDAO.getCategoryById("4").getCategoryViews());
    }
}
