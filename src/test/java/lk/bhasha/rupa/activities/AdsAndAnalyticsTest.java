/*
 * Robolectric tests of how RoopaApplication's ads and analytics reach the screens. The banner the
 * application holds is checked as the first child of the show list's ad container. Native content
 * and app-install ads set on the application are checked as rendered in the main screen's ad
 * layout. The app tracker's recorded hits are checked for a bookmark event and a main-screen
 * screen view. Each ad is set on the application before mainScreenAd builds a new MainActivity, so
 * the screen that is checked is created after the ad is in place.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    /**
     * The Robolectric application, cast so that its ad setters, banner getter and tracker are
     * reachable. The cast throws ClassCastException if the test application is not a
     * RoopaApplication.
     */
    private RoopaApplication app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = (RoopaApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Image list for the fake ads' getImages: one image whose drawable is a solid ColorDrawable,
     * so the ad layout has a logo to bind. Each call builds a new list and a new drawable.
     */
    private static List<NativeAd.Image> logo() {
        return Collections.singletonList(new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(0xFF336699);
            }
        });
    }

    /**
     * Builds and sets up a new MainActivity on each call. ad_layout is looked up inside the
     * layout_ad_view_activity_main container only, so a view with the same id elsewhere on the
     * screen is never returned.
     */
    private View mainScreenAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((ViewGroup) main.findViewById(R.id.layout_ad_view_activity_main)).findViewById(R.id.ad_layout);
    }

    @Test
    public void bannerAttachedNativeAdRenderedAndScreenViewsAndEventsRecorded() throws Exception {
        // Seeds category 1 with one show, so the show list opened with categoryId "1" has a row
        // whose btnSubscribe exists to click.
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        db.execSQL("INSERT INTO categories (categoryId, categoryNameEn, categoryNameSi, views) VALUES (1, 'Teledramas', 'ටෙලිනාට්‍ය', '10')");
        db.execSQL("INSERT INTO shows (id, nameEn, nameSi, categoryId, subscribed, showDate) VALUES (101, 'Sanda Eliya', 'සඳ එළිය', 1, 0, 'Mon,Tue')");
        ShowListActivity showList = Robolectric.buildActivity(ShowListActivity.class,
                new Intent(app, ShowListActivity.class).putExtra("categoryId", "1")).setup().get();
        // assertSame needs the very banner object the application holds, placed at index 0 of the
        // container, not just an equal view.
        assertSame(app.getmAdBannerShowListActivity(),
                ((ViewGroup) showList.findViewById(R.id.layout_ad_view_activity_show_list)).getChildAt(0));
        // Runs the work the show list posted during its first 100 ms of looper time, so its rows
        // are bound before btnSubscribe is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        showList.findViewById(R.id.btnSubscribe).performClick();

        app.setNativeContentAdMainActivity(new NativeContentAd() {
            public CharSequence getHeadline() { return "Watch more"; }
            public CharSequence getBody() { return "Every show, every night"; }
            public CharSequence getAdvertiser() { return "Hela TV"; }
            public List<NativeAd.Image> getImages() { return logo(); }
        });
        View ad = mainScreenAd();
        assertEquals("Watch more", ((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString());
        assertEquals("Hela TV", ((TextView) ad.findViewById(R.id.tv_ad_advertiser)).getText().toString());

        // The hits string is passed as the assertion message, so a failure prints every recorded
        // hit. Both a bookmark event (action and label) and a screenview for MainActivity must be
        // present.
        String hits = app.getTracker(RoopaApplication.TrackerName.APP_TRACKER).getHits().toString();
        assertTrue(hits, hits.contains("&ea=Set Bookmark") && hits.contains("&el=Subscribed"));
        assertTrue(hits, hits.contains("&t=screenview") && hits.contains("&cd=MainActivity"));
    }

    @Test
    public void appInstallAdShowsItsCallToActionOnTheButton() {
        app.setNativeAppInstallAdMainActivity(new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "Roopa Plus"; }
            public CharSequence getBody() { return "Install now"; }
            public CharSequence getCallToAction() { return "Install"; }
            public List<NativeAd.Image> getImages() { return logo(); }
        });
        View ad = mainScreenAd();
        assertEquals("Roopa Plus", ((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString());
        // For an app-install ad the view with id tv_ad_advertiser is cast to Button and shows the
        // call to action, not an advertiser name.
        assertEquals("Install", ((Button) ad.findViewById(R.id.tv_ad_advertiser)).getText().toString());
    }
}
