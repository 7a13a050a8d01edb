/*
 * Robolectric tests of the main screen, each starting from a first launch through SplashActivity.
 * The tests cover: the home feed's sections and slide show; the latest and yesterday tabs; offline
 * starts with and without cached data; bookmarks made from the feed, the latest tab or the episode
 * screen; tabs rebuilt by the pager or by recreation; and the drawer's rows. The field main always
 * points at the most recently opened or recreated screen. Every helper (list, items, message,
 * sections, kinds, row, indexOfShow, bookmarkOnTheEpisodeScreen) reads from it. The offline
 * reopens reuse the splash intent and expect the same rows with no message, i.e. served from what
 * the first start cached.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lk.bhasha.rupa.fragments.HomeTabsFragment.INDEX_LATEST_EPISODES;
import static lk.bhasha.rupa.fragments.HomeTabsFragment.INDEX_MAIN_FEED_FRAGMENT;
import static lk.bhasha.rupa.fragments.HomeTabsFragment.INDEX_YESTERDAY_TELE_DRAMAS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.adapters.MainViewAdapter;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.SectionDivider;
import lk.bhasha.rupa.models.SectionHeader;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.models.YesterdayShow;
import lk.bhasha.rupa.util.FeedBackAlertDialog;

/** The main screen's home feed, latest and yesterday tabs, bookmarks and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Reassigned on every open or recreate. The helpers read this field, so a screen opened
     * without assigning it here would not be the one checked.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeFeedShowsItsSectionsFillsTheSlideShowAndIsCachedForTheNextStart() throws Exception {
        // The splash intent is captured first and reused for the offline reopen below. Bookmarking
        // 101 before the first open makes the feed include My Shows, section 3.
        Intent intent = splash();
        toggleBookmark("101");
        main = open(intent);
        TestEnv.waitFor(() -> items(INDEX_MAIN_FEED_FRAGMENT).size() > 0);
        // Latest Episodes, My Shows, Popular Shows, New Shows, Recommended (no missed episode yet)
        assertEquals(Arrays.asList(1, 3, 4, 5, 6), sections());
        ViewPager slides = main.findViewById(R.id.sliding_image_view_pager_main);
        // The slide show's pager adapter must report 8 pages.
        assertEquals(8, slides.getAdapter().getCount());

        // With no connection the reopened screen must show the same five sections and no message
        // view, so the feed came from the cache written by the first start.
        TestEnv.offline();
        main = open(intent);
        assertEquals(Arrays.asList(1, 3, 4, 5, 6), sections());
        assertNull(message(INDEX_MAIN_FEED_FRAGMENT));
    }

    @Test
    public void latestAndYesterdayTabsListServerRowsWithBookmarksAndKeepThemCached() throws Exception {
        Intent intent = splash();
        toggleBookmark("101");
        main = open(intent);
        // The wait also covers show 101's row reporting subscribed as 1, because the latest tab
        // may bind before that bookmark is reflected in its rows.
        TestEnv.waitFor(() -> items(INDEX_LATEST_EPISODES).size() > 0 && items(INDEX_YESTERDAY_TELE_DRAMAS).size() > 0
                && row(INDEX_LATEST_EPISODES, "101").getShow().getSubscribed() == 1);
        // The latest tab is exactly four show rows, with no headers or dividers.
        assertTrue(kinds(INDEX_LATEST_EPISODES).matches("S{4}"));
        assertEquals(0, row(INDEX_LATEST_EPISODES, "102").getShow().getSubscribed());
        // one block per channel: its header, its shows, a divider
        assertTrue(kinds(INDEX_YESTERDAY_TELE_DRAMAS), kinds(INDEX_YESTERDAY_TELE_DRAMAS).matches("(HS+D){3,4}"));
        // The cast also fails if the first yesterday row is not a header. Its text must be the
        // first channel's Sinhala name.
        assertEquals("හෙළ ටීවී", ((SectionHeader) items(INDEX_YESTERDAY_TELE_DRAMAS).get(0)).getSectionHeader());

        TestEnv.offline();
        main = open(intent);
        // Offline, both tabs must come back from the cache with the same shapes and no message
        // views.
        assertEquals(4, items(INDEX_LATEST_EPISODES).size());
        assertTrue(kinds(INDEX_YESTERDAY_TELE_DRAMAS).matches("(HS+D){3,4}"));
        assertNull(message(INDEX_LATEST_EPISODES));
        assertNull(message(INDEX_YESTERDAY_TELE_DRAMAS));
    }

    @Test
    public void offlineWithNothingCachedHomeAndLatestTabsOfferTryAgainWhichLoadsThem() throws Exception {
        Intent intent = splash();
        // Offline right after the splash, before any main screen has run, so neither tab has
        // anything cached and each shows its no-connection message.
        TestEnv.offline();
        main = open(intent);
        assertEquals(app.getString(R.string.msg_no_connection),
                ((TextView) message(INDEX_MAIN_FEED_FRAGMENT).findViewById(R.id.tv_message_component_message)).getText().toString());

        TestEnv.online();
        // Each tab has its own Try Again, so both are clicked. Section 3 is absent afterwards
        // because nothing is bookmarked in this test.
        message(INDEX_MAIN_FEED_FRAGMENT).findViewById(R.id.btn_try_again_component_message).performClick();
        message(INDEX_LATEST_EPISODES).findViewById(R.id.btn_try_again_component_message).performClick();
        TestEnv.waitFor(() -> items(INDEX_MAIN_FEED_FRAGMENT).size() > 0 && items(INDEX_LATEST_EPISODES).size() > 0);
        assertEquals(Arrays.asList(1, 4, 5, 6), sections());
        assertTrue(kinds(INDEX_LATEST_EPISODES), kinds(INDEX_LATEST_EPISODES).matches("S{4}"));
        assertNull(message(INDEX_MAIN_FEED_FRAGMENT));
        assertNull(message(INDEX_LATEST_EPISODES));
    }

    @Test
    public void bookmarkFromFeedLatestTabAndEpisodeScreenUpdatesMyShows() throws Exception {
        // Sets applicationLanguage to "2" before the first start. The toast texts compared below
        // are the ones shown with that value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("applicationLanguage", "2").commit();
        main = open(splash());
        TestEnv.waitFor(() -> items(INDEX_MAIN_FEED_FRAGMENT).size() > 0 && items(INDEX_LATEST_EPISODES).size() > 0);

        // Clicking subscribe on show 101's feed row must bookmark it, join its topic, toast, and
        // add My Shows (3) to the feed.
        click(list(INDEX_MAIN_FEED_FRAGMENT), indexOfShow("101"), R.id.btnSubscribe);
        assertTrue(TestEnv.subscribed("101"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("lk.bhasha.rupa.show_101"));
        assertEquals("Added to My Shows", toast());
        assertEquals(Arrays.asList(1, 3, 4, 5, 6), sections());
        // Position 10 + 1 is the row after position 10. With one bookmarked show it must be 101,
        // with a divider right after, so the My Shows block holds exactly that one show.
        assertEquals("101", ((Show) items(INDEX_MAIN_FEED_FRAGMENT).get(10 + 1)).getProgram_id());
        assertTrue(items(INDEX_MAIN_FEED_FRAGMENT).get(10 + 2) instanceof SectionDivider);

        // Unbookmarking from the latest tab's own button must also drop section 3 from the home
        // feed. That happens through another tab, so the test waits for it.
        click(list(INDEX_LATEST_EPISODES), items(INDEX_LATEST_EPISODES).indexOf(row(INDEX_LATEST_EPISODES, "101")),
                R.id.btn_subscribe_component_yesterday_show_row);
        TestEnv.waitFor(() -> sections().equals(Arrays.asList(1, 4, 5, 6)));
        assertFalse(TestEnv.subscribed("101"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("lk.bhasha.rupa.show_101"));
        assertEquals("Removed from My Shows", toast());

        // a show opened from the feed is bookmarked on the episode screen, which hands it back
        bookmarkOnTheEpisodeScreen("102");
        assertTrue(TestEnv.subscribed("102"));
        // After the episode screen hands back 102, that show takes the same slot 101 had.
        assertEquals("102", ((Show) items(INDEX_MAIN_FEED_FRAGMENT).get(10 + 1)).getProgram_id());
    }

    @Test
    public void tabsRebuiltByThePagerOrByARecreatedScreenKeepTheirRowsAndUpdates() throws Exception {
        // The controller is kept so the same screen can be recreated later in this test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, splash()).setup();
        main = controller.get();
        TestEnv.waitFor(() -> items(INDEX_MAIN_FEED_FRAGMENT).size() > 0 && items(INDEX_LATEST_EPISODES).size() > 0);

        // the pager takes a tab's view down and makes it again
        Fragment latest = main.getPagerAdapter().getFragment(INDEX_LATEST_EPISODES);
        // commitNow runs the detach and attach at once, so the rebuilt tab's rows can be counted
        // right away without waiting.
        main.getSupportFragmentManager().beginTransaction().detach(latest).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(latest).commitNow();
        assertEquals(4, items(INDEX_LATEST_EPISODES).size());

        // rotated: the new home tab hides its progress bar and takes a bookmark from the episode screen
        main = controller.recreate().get();
        TestEnv.waitFor(() -> items(INDEX_MAIN_FEED_FRAGMENT).size() > 0);
        // The recreated home tab must hide its progress bar once the feed is back, and must still
        // accept a bookmark returned from the episode screen.
        assertEquals(View.GONE, main.getPagerAdapter().getFragment(INDEX_MAIN_FEED_FRAGMENT).getView()
                .findViewById(R.id.progressBarForHomeTab).getVisibility());
        bookmarkOnTheEpisodeScreen("102");
    }

    @Test
    public void drawerRowsOpenTheirCategoryTheRequestDialogAndSettings() throws Exception {
        main = open(splash());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout_main);
        RecyclerView rows = main.findViewById(R.id.drawer_list);
        // Opened with no animation, so the drawer is fully open before row 1 is clicked.
        drawer.openDrawer(GravityCompat.START, false);

        // Drawer row 1 must start ShowListActivity for category "2".
        click(rows, 1, R.id.parent_layout);
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("categoryId"));
        // A 1x1 canvas is enough to drive drawing. The loop stops after at most 50 frames of 20 ms
        // (1 s of looper time) or as soon as the drawer closes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.getRootView().draw(canvas);   // the drawer's slide advances as it is drawn
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Row 7 must show the feedback dialog. Row 8 must start PreferenceActivity and finish the
        // main screen.
        click(rows, 7, R.id.parent_layout);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedBackAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(rows, 8, R.id.parent_layout);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** The show's row in the home feed opens its episode screen, which hands back a bookmark (602, 502); My Shows appears. */
    private void bookmarkOnTheEpisodeScreen(String showId) throws Exception {
        // Opens the episode screen from the show's feed row and takes the intent it was started
        // with for a result. The test then answers with a Show carrying only the program id and
        // EpisodeListActivity.RESULT_CODE, and waits until My Shows (3) is in the feed.
        click(list(INDEX_MAIN_FEED_FRAGMENT), indexOfShow(showId), R.id.root_layout_show_item);
        Intent episodes = shadowOf(main).getNextStartedActivityForResult().intent;
        Show show = new Show();
        show.setProgram_id(showId);
        shadowOf(main).receiveResult(episodes, EpisodeListActivity.RESULT_CODE, new Intent().putExtra("show", show));
        TestEnv.waitFor(() -> sections().contains(3));
    }

    /** First launch through the splash screen; returns the intent it opens the main screen with. */
    private Intent splash() throws Exception {
        // getNextStartedActivity consumes the launch the splash made, so later checks in a test
        // see only launches made after this.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private RecyclerView list(int tab) {
        return main.getPagerAdapter().getFragment(tab).getView().findViewById(R.id.recycler_list);
    }

    /**
     * An empty list while the tab has no adapter yet lets waitFor conditions poll safely before
     * data arrives.
     */
    private ArrayList<FeedItem> items(int tab) {
        MainViewAdapter adapter = (MainViewAdapter) list(tab).getAdapter();
        return adapter == null ? new ArrayList<>() : adapter.getFeedItems();
    }

    /**
     * findViewById returns null when the tab is not showing a message view, which is what the
     * assertNull checks rely on.
     */
    private View message(int tab) {
        return main.getPagerAdapter().getFragment(tab).getView().findViewById(R.id.layout_parent_component_message);
    }

    /** Section indexes of the home feed's headers, top to bottom. */
    private List<Integer> sections() {
        List<Integer> indexes = new ArrayList<>();
        for (FeedItem item : items(INDEX_MAIN_FEED_FRAGMENT)) {
            if (item instanceof SectionHeader) {
                indexes.add(item.getSectionIndex());
            }
        }
        return indexes;
    }

    /** The tab's rows as letters: H header, S show, D divider. */
    private String kinds(int tab) {
        StringBuilder sb = new StringBuilder();
        for (FeedItem item : items(tab)) {
            // Any other row type becomes '?', so an unexpected row makes the regex checks fail.
            sb.append(item instanceof SectionHeader ? 'H' : item instanceof SectionDivider ? 'D' : item instanceof YesterdayShow ? 'S' : '?');
        }
        return sb.toString();
    }

    /**
     * Returns null when the tab has no row for the show. Callers then fail with
     * NullPointerException on getShow.
     */
    private YesterdayShow row(int tab, String showId) {
        for (FeedItem item : items(tab)) {
            if (item instanceof YesterdayShow && ((YesterdayShow) item).getShow().getProgram_id().equals(showId)) {
                return (YesterdayShow) item;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the show is not in the feed. Clicking that position then finds no view
     * holder and fails.
     */
    private int indexOfShow(String showId) {
        for (int i = 0; i < items(INDEX_MAIN_FEED_FRAGMENT).size(); i++) {
            if (items(INDEX_MAIN_FEED_FRAGMENT).get(i) instanceof Show
                    && ((Show) items(INDEX_MAIN_FEED_FRAGMENT).get(i)).getProgram_id().equals(showId)) {
                return i;
            }
        }
        return -1;
    }

    private void click(RecyclerView list, int position, int viewId) throws Exception {
        // scrollToPosition only records the target. The explicit measure and layout at the current
        // size run a layout pass, without which findViewHolderForAdapterPosition can return null
        // for an off-screen row.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        TestEnv.waitFor(() -> true);
    }

    private String toast() {
        // The toast uses a custom view, so its text is read from the TextView with id R.id.text,
        // not from the toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private void toggleBookmark(String showId) {
        // ShowDAO.subscribeShow is called between openDatabase and closeDatabase on the DBManager
        // initialised with the application's DBHelper.
        DBManager db = DBManager.initializeInstance(DBHelper.getInstance(app));
        db.openDatabase();
        ShowDAO.subscribeShow(Integer.parseInt(showId));
        db.closeDatabase();
    }
}
