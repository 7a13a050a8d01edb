package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private long count(String table) {
        SQLiteDatabase db = DBHelper.getInstance(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void firstLaunchDownloadsCategoriesAndShowsThenOpensMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(count("categories") > 0);
        assertTrue(count("shows") > 0);
        assertFalse(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("firstTimeLoad", true));
        assertTrue(app.getSharedPreferences("timestamp", Context.MODE_PRIVATE).contains("category_timestamp"));
        assertTrue(app.getSharedPreferences("timestamp", Context.MODE_PRIVATE).contains("show_timestamp"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
