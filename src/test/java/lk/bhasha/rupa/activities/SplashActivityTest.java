/*
 * Exercises SplashActivity's start-up paths. A first launch downloads categories and shows before
 * opening MainActivity, and a stalled or failed first download leaves the no-connection dialog up.
 * A later launch fetches only what changed since the last sync, an offline later launch goes
 * straight on, and a roopa: link is handed to MainActivity. Helpers read the app database through
 * DBHelper, and earlierLaunch prepares the state an earlier run leaves. The "preferences" and
 * "timestamp" shared preference files carry the sync state the tests inspect.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.models.AlertDialogData;
import lk.bhasha.rupa.util.CustomAlertDialog;
import lk.bhasha.rupa.util.ServiceHandler;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Application under test; started activities are read from its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    /**
     * Writes the bundle to a parcel and reads it back, as saving and restoring instance state
     * does; the class loader lets AlertDialogData be found on read.
     */
    private static Bundle reparcel(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = parcel.readBundle(AlertDialogData.class.getClassLoader());
        // Reading the parcelable forces the bundle to unparcel now, so each round runs
        // AlertDialogData's own read and write code instead of passing still-parcelled bytes
        // through.
        copy.getParcelable(CustomAlertDialog.DATA_OBJECT);
        parcel.recycle();
        return copy;
    }

    /**
     * Row count of a table, parsed from the single-value query.
     */
    private long count(String table) {
        return Long.parseLong(query("SELECT COUNT(*) FROM " + table));
    }

    /**
     * Runs a query that yields one value and returns it as a string, on the shared DBHelper's
     * readable database; the SQL is used as given, with no bound arguments.
     */
    private String query(String sql) {
        return DatabaseUtils.stringForQuery(DBHelper.getInstance(app).getReadableDatabase(), sql, null);
    }

    /** Data loaded and this version's forced reload done, as after an earlier launch. */
    private void earlierLaunch() throws Exception {
        TestEnv.loadShows();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("version_47", true).commit();
    }

    /**
     * Waits until some activity has been started, then removes it from the started list and
     * returns its class name.
     */
    private String nextStarted() throws Exception {
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchDownloadsCategoriesAndShowsThenOpensMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The downloads run in the background, so the test waits for MainActivity to be started
        // instead of checking right after setup.
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(count("categories") > 0);
        assertTrue(count("shows") > 0);
        // firstTimeLoad is read with a default of true, so false means the first load finished and
        // was recorded.
        assertFalse(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("firstTimeLoad", true));
        assertTrue(app.getSharedPreferences("timestamp", Context.MODE_PRIVATE).contains("category_timestamp"));
        assertTrue(app.getSharedPreferences("timestamp", Context.MODE_PRIVATE).contains("show_timestamp"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is set after the first launch.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void firstLoadShowsProgressAndAFailedLoadShowsTheNoConnectionDialog() throws Exception {
        SplashActivity splash;
        // Port 0 asks for any free port. Nothing ever reads from this socket, so HTTP sent through
        // it as a proxy gets no answer and the first download stays pending while it is open;
        // closing it makes that download fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Checked inside the try block, while the download is still pending.
            assertEquals(View.VISIBLE, splash.findViewById(R.id.progress).getVisibility());
        }
        TestEnv.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("no_internet_dialog") != null);
        assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
        // A failed first load leaves firstTimeLoad at its default, and MainActivity is not opened.
        assertTrue(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("firstTimeLoad", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstLaunchOfflineShowsNoConnectionDialogAndOkCloses() throws Exception {
        // The value "2" is expected to select the English dialog text checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("applicationLanguage", "2").commit();
        TestEnv.offline();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the posted work that shows the dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("no_internet_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(app.getString(R.string.dialog_msg_no_internet_en),
                ((TextView) dialog.findViewById(R.id.tv_alert_dialog_msg)).getText().toString());
        // saved and restored twice, as on two rotations, the dialog's data keeps its OK listener
        AlertDialogData shown = fragment.getArguments().getParcelable(CustomAlertDialog.DATA_OBJECT);
        AlertDialogData restored = reparcel(reparcel(fragment.getArguments())).getParcelable(CustomAlertDialog.DATA_OBJECT);
        // assertSame shows that the very listener object survives the round trips, not an equal
        // copy.
        assertSame(shown.getListener(), restored.getListener());
        // Tapping OK finishes the splash screen without starting anything else.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchSavesWhatChangedSinceLastSyncThenOpensMain() throws Exception {
        earlierLaunch();
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        // Resets every category's views and every show's name, so values the later launch writes
        // back stand out from untouched rows.
        db.execSQL("UPDATE categories SET views='0'");
        db.execSQL("UPDATE shows SET nameEn='old'");
        // Waits over a second so that the server-side view below is recorded later than the last
        // sync.
        Thread.sleep(1100);
        // a view on the server after the last sync changes show 101 and its category 1
        ServiceHandler.getInstance().makeServiceCall("http://service.example/api/add_view",
                Collections.singletonList(new BasicNameValuePair("program_id", "101")), "POST");

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted());
        // Only category 1 and show 101 changed since the last sync, so category 2 keeps views "0"
        // and show 102 keeps the name "old".
        assertTrue(Integer.parseInt(query("SELECT views FROM categories WHERE categoryId=1")) > 0);
        assertEquals("0", query("SELECT views FROM categories WHERE categoryId=2"));
        assertEquals("Sanda Eliya", query("SELECT nameEn FROM shows WHERE id=101"));
        assertEquals("old", query("SELECT nameEn FROM shows WHERE id=102"));
    }

    @Test
    public void laterLaunchOfflineOpensMainAtOnce() throws Exception {
        earlierLaunch();
        TestEnv.offline();
        // Request count on the test server before launch; an equal count afterwards shows that the
        // offline launch sent no requests.
        int requests = TestEnv.server().requests().size();

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(requests, TestEnv.server().requests().size());
    }

    @Test
    public void roopaLinkOpensMainWhichOpensThatShow() throws Exception {
        // A VIEW intent with the roopa scheme and a show id as its scheme-specific part.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("roopa:101"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // No wait is used, so the splash screen starts MainActivity during setup itself and then
        // finishes.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the intent that the splash screen passed on, so the link data
        // must survive that hand-off for show 101's episodes to open.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent episodes = shadowOf(app).getNextStartedActivity();
        assertEquals(EpisodeListActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals("101", episodes.getStringExtra("showId"));
    }
}
