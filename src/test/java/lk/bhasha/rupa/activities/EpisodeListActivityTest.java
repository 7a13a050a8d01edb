/*
 * Robolectric tests of the episode screen, from the shows TestEnv loads before each test. The
 * tests cover: the first download and the update check after the sync time is cleared; the share
 * text; bookmark toggling in the database and in Firebase topics; the watched popup; rejected show
 * IDs; a show with no episodes; offline retry; and the ad bar's visibility while scrolling. The
 * public static helpers open a screen, bookmark-then-Up a screen, and read its rows through the
 * adapter's episodeList field. tearDown settles pending work after each test.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.models.AdItem;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;

@RunWith(RobolectricTestRunner.class)
public class EpisodeListActivityTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        TestEnv.loadShows();
    }

    /** The episode screen of a show, as a row of a show list opens it. */
    public static EpisodeListActivity open(String showId) {
        return Robolectric.buildActivity(EpisodeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EpisodeListActivity.class).putExtra("showId", showId)).setup().get();
    }

    /** The episode screen opened for a result by another screen (so not the task root): bookmark toggled, then Up. */
    public static ShadowActivity bookmarkThenUp(Intent intent) {
        // setIsTaskRoot is called on the controller's activity before setup, so it is already in
        // effect during creation and when Up is clicked.
        ActivityController<EpisodeListActivity> controller = Robolectric.buildActivity(EpisodeListActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        ShadowActivity screen = shadowOf(controller.setup().get());
        screen.clickMenuItem(R.id.menu_bookmark);
        screen.clickMenuItem(android.R.id.home);
        return screen;
    }

    /** The rows the screen's adapter shows (empty before it has one). */
    public static List<FeedItem> rows(EpisodeListActivity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.episodeListView)).getAdapter();
        // episodeList is a private field read by reflection. Its unchecked result is taken as
        // List<FeedItem>, so a renamed field or a different element type fails only at run time.
        return adapter == null ? new ArrayList<>() : ReflectionHelpers.getField(adapter, "episodeList");
    }

    /**
     * Episode titles parsed as integers in row order. Non-Episode rows such as the ad are skipped,
     * and a non-numeric title throws NumberFormatException.
     */
    private static List<Integer> titles(EpisodeListActivity activity) {
        List<Integer> titles = new ArrayList<>();
        for (FeedItem item : rows(activity)) {
            if (item instanceof Episode) {
                titles.add(Integer.parseInt(((Episode) item).getTitle()));
            }
        }
        return titles;
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void episodesDownloadedThenUpdatedNewestFirstWithShareBookmarkAndWatchedPopup() throws Exception {
        EpisodeListActivity first = open("103");
        // Waits for the download, then requires each title to be exactly one less than the one
        // above it, e.g. 12, 11, 10, 9. That means newest first with no gaps.
        TestEnv.waitFor(() -> titles(first).size() > 0);
        List<Integer> all = titles(first);
        for (int i = 1; i < all.size(); i++) {
            assertEquals(all.get(i - 1) - 1, (int) all.get(i));
        }

        // stored: the update check brings back the newest episode, dropped here with the sync time,
        // also after a check that got no answer
        TestEnv.exec("DELETE FROM episodes WHERE showId=103 AND title=?", all.get(0));
        TestEnv.exec("UPDATE shows SET synctime=0 WHERE id=103");
        // Sets the http.proxyPort property to 1 before the second open, so that screen's update
        // check gets no answer. TestEnv.online is called before the third open, which must then
        // restore the deleted episode.
        System.setProperty("http.proxyPort", "1");
        open("103");
        TestEnv.settle();
        TestEnv.online();
        EpisodeListActivity activity = open("103");
        // The third screen's titles must equal the first list exactly, so the deleted newest
        // episode is back at the top.
        TestEnv.waitFor(() -> titles(activity).equals(all));
        // Row 0 is an AdItem, so episodes start at adapter position 1. That is why the watched
        // popup below uses position 1.
        assertTrue(rows(activity).get(0) instanceof AdItem);

        shadowOf(Looper.getMainLooper()).idle();   // the toolbar's menu is made, with the share text
        // Reflection reaches the support library's ActivityChooserModel for the
        // "share_history.xml" history file. That model holds the intent the toolbar's share action
        // was given once the menu was built.
        Object shareModel = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"),
                "get", ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.callInstanceMethod(shareModel, "getIntent");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch Ran Kanda on your mobile"));

        // The bookmark item toggles: the first click sets subscribed to 1 and joins the show_103
        // topic, and the second click sets 0 and leaves it.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        assertEquals("1", TestEnv.query("SELECT subscribed FROM shows WHERE id=103"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("lk.bhasha.rupa.show_103"));
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        assertEquals("0", TestEnv.query("SELECT subscribed FROM shows WHERE id=103"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("lk.bhasha.rupa.show_103"));

        // The Episode object is kept so that, after the popup click, the same object the adapter
        // holds can be checked as updated in memory, not just in the table.
        Episode episode = (Episode) rows(activity).get(1);
        ((RecyclerView) activity.findViewById(R.id.episodeListView)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.btnExtraDetails).performClick();
        // The latest popup's content view is a ListView whose adapter items are MenuItems. Item 0
        // must be the watched action.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Mark as watched", ((MenuItem) popup.getAdapter().getItem(0)).getTitle().toString());
        // Clicking item 0 must set watched to 1 both in the episodes row with this id and on the
        // Episode object.
        popup.performItemClick(null, 0, 0);
        assertEquals("1", TestEnv.query("SELECT watched FROM episodes WHERE id=?", episode.getEpisode_id()));
        assertEquals(1, episode.getWatched());
    }

    @Test
    public void missingOrNullShowIdToastsAndCloses() {
        // Both a missing extra (null) and the literal text "null" must be rejected. Only create()
        // runs, so the toast and the finishing state come from onCreate alone.
        for (String showId : new String[]{null, "null"}) {
            EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), EpisodeListActivity.class).putExtra("showId", showId)).create().get();
            assertEquals("Invalid Show ID.", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // Clears the recorded toast, so the second pass cannot pass on the first pass's
            // message.
            ShadowToast.reset();
        }
    }

    @Test
    public void showWithNoEpisodesIsAskedForOnceThenOffersTryAgain() throws Exception {
        // Show 99999 has no episodes. The count of exactly 1 POST for its program_id shows the
        // screen asks the server once and then stops at Try Again.
        EpisodeListActivity activity = open("99999");
        TestEnv.settle();
        assertEquals(1, TestEnv.server().requests().stream()
                .filter(r -> r.startsWith("POST http://media-api.example/api/episodes {program_id=99999}")).count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTryAgainInEpisodeActivity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void offlineWithNothingStoredShowsMessageAndTryAgain() throws Exception {
        TestEnv.offline();
        EpisodeListActivity activity = open("201");
        // Runs the posted UI updates, so the message, Try Again and progress bar have reached
        // their offline state before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMsgForEpisodeActivity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTryAgainInEpisodeActivity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        TestEnv.online();
        // After going online, Try Again must load the episodes and hide the progress bar again.
        activity.findViewById(R.id.btnTryAgainInEpisodeActivity).performClick();
        TestEnv.waitFor(() -> titles(activity).size() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void adShowsOnlyWhileScrolledAwayFromTopAndEnd() throws Exception {
        EpisodeListActivity activity = open("101");
        TestEnv.waitFor(() -> titles(activity).size() > 0);
        RecyclerView list = activity.findViewById(R.id.episodeListView);
        View ad = activity.findViewById(R.id.layout_ad_view_activity_episode);

        // Scrolling 600 px down from the top shows the ad bar, and jumping to the last row hides
        // it. Scrolling back 600 px shows it again, and returning to row 0 hides it. The
        // scrollToPosition jumps need an idle for their layout pass before visibility is checked.
        // The scrollBy steps take effect at once.
        list.scrollBy(0, 600);
        assertEquals(View.VISIBLE, ad.getVisibility());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
        list.scrollBy(0, -600);
        assertEquals(View.VISIBLE, ad.getVisibility());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
