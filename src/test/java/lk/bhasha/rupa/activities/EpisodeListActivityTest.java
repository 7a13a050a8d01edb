package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        TestEnv.loadShows();
    }

    private EpisodeListActivity open(String showId) {
        return Robolectric.buildActivity(EpisodeListActivity.class,
                new Intent(app, EpisodeListActivity.class).putExtra("showId", showId)).setup().get();
    }

    private static RecyclerView list(EpisodeListActivity activity) {
        return activity.findViewById(R.id.episodeListView);
    }

    private static List<FeedItem> items(EpisodeListActivity activity) {
        RecyclerView list = list(activity);
        return list.getAdapter() == null ? new ArrayList<>()
                : ReflectionHelpers.getField(list.getAdapter(), "episodeList");
    }

    private static List<Integer> titles(EpisodeListActivity activity) {
        List<Integer> titles = new ArrayList<>();
        for (FeedItem item : items(activity)) {
            if (item instanceof Episode) {
                titles.add(Integer.parseInt(((Episode) item).getTitle()));
            }
        }
        return titles;
    }

    @Test
    public void episodesDownloadedThenUpdatedNewestFirstWithShareBookmarkAndWatchedPopup() throws Exception {
        EpisodeListActivity first = open("103");
        TestEnv.waitFor(() -> titles(first).size() > 0);
        List<Integer> all = titles(first);
        for (int i = 1; i < all.size(); i++) {
            assertEquals(all.get(i - 1) - 1, (int) all.get(i));
        }

        // stored: the update check brings back the newest episode, dropped here with the sync time
        int newest = all.get(0);
        TestEnv.exec("DELETE FROM episodes WHERE showId=103 AND title=?", new Object[]{newest});
        TestEnv.exec("UPDATE shows SET synctime=0 WHERE id=103");
        EpisodeListActivity activity = open("103");
        TestEnv.waitFor(() -> titles(activity).equals(all));
        assertTrue(items(activity).get(0) instanceof AdItem);

        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_episode_list);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        Object shareModel = ReflectionHelpers.callStaticMethod(
                Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.callInstanceMethod(shareModel, "getIntent");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch Ran Kanda on your mobile"));

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        assertEquals("1", TestEnv.query("SELECT subscribed FROM shows WHERE id=103"));
        assertEquals(app.getString(R.string.msg_add_to_my_shows_si),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        Episode episode = (Episode) items(activity).get(1);
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnExtraDetails).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        assertEquals("Mark as watched", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        assertEquals("1", TestEnv.query("SELECT watched FROM episodes WHERE id=?", episode.getEpisode_id()));
        assertEquals(1, episode.getWatched());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void missingOrNullShowIdToastsAndCloses() {
        for (String showId : new String[]{null, "null"}) {
            ShadowToast.reset();
            EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class,
                    new Intent(app, EpisodeListActivity.class).putExtra("showId", showId)).create().get();
            assertEquals("Invalid Show ID.", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void offlineWithNothingStoredShowsMessageAndTryAgain() throws Exception {
        TestEnv.offline();
        EpisodeListActivity activity = open("201");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMsgForEpisodeActivity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnTryAgainInEpisodeActivity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        TestEnv.online();
        activity.findViewById(R.id.btnTryAgainInEpisodeActivity).performClick();
        TestEnv.waitFor(() -> titles(activity).size() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void adShowsOnlyWhileScrolledAwayFromTopAndEnd() throws Exception {
        EpisodeListActivity activity = open("101");
        TestEnv.waitFor(() -> titles(activity).size() > 0);
        RecyclerView list = list(activity);
        View ad = activity.findViewById(R.id.layout_ad_view_activity_episode);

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
