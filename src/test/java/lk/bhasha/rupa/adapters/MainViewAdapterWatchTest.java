/*
 * Follows one tap on a latest-episodes item on the home screen through all of its effects.
 * YouTubePlayerActivity starts with the episode's link and show id, and the show's view count and
 * timestamp are saved locally. The episode is stored as watched, the view is sent to add_view and
 * the show's episodes are downloaded. Finally, the same episode's row in the main feed is drawn in
 * the watched colour. HomeTabsFragment.frags is read statically to reach each tab's RecyclerView,
 * and TestEnv.waitFor polls for the effects that finish in the background.
 */
package lk.bhasha.rupa.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Predicate;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.activities.YouTubePlayerActivity;
import lk.bhasha.rupa.fragments.HomeTabsFragment;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.YesterdayShow;

@RunWith(RobolectricTestRunner.class)
public class MainViewAdapterWatchTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        TestEnv.loadShows();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void watchingAnUnknownEpisodeFromTheLatestTabLogsMarksAndPlaysIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest tab fills after MainActivity starts, so this waits for its first row to be
        // bound.
        TestEnv.waitFor(() -> HomeTabsFragment.frags.get(HomeTabsFragment.INDEX_LATEST_EPISODES).getView()
                .<RecyclerView>findViewById(R.id.recycler_list).findViewHolderForAdapterPosition(0) != null);
        RecyclerView latest = HomeTabsFragment.frags.get(HomeTabsFragment.INDEX_LATEST_EPISODES).getView()
                .findViewById(R.id.recycler_list);
        // Items in the latest tab are YesterdayShow wrappers; the Episode inside the first one is
        // the one tapped.
        Episode episode = ((YesterdayShow) ((MainViewAdapter) latest.getAdapter()).getFeedItems().get(0)).getEpisode();
        String showId = episode.getProgram_id();
        // The show has no stored episodes yet, the unknown-episode case that the tap must handle.
        assertEquals("0", TestEnv.query("SELECT COUNT(*) FROM episodes WHERE showId=?", showId));

        latest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_yesterday_show_item).performClick();

        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(episode.getVideo_link(), player.getStringExtra("videoLink"));
        assertEquals(showId, player.getStringExtra("showId"));
        // One tap leaves the show with a local view count of "1" and a non-empty timestamp.
        assertEquals("1", TestEnv.query("SELECT views FROM shows WHERE id=?", showId));
        assertFalse(TestEnv.query("SELECT timestamp FROM shows WHERE id=?", showId).isEmpty());
        TestEnv.waitFor(() -> "1".equals(TestEnv.query("SELECT COUNT(*) FROM episodes WHERE id=? AND watched=1", episode.getEpisode_id())));
        // A server log line holds path, parameters and status, so this matches a successful
        // add_view for this show.
        TestEnv.waitFor(() -> TestEnv.server().requests().stream()
                .anyMatch(r -> r.contains("/api/add_view {program_id=" + showId + "} -> 200")));
        // More than one episode row now exists for the show, so its episode list was downloaded.
        assertTrue(Integer.parseInt(TestEnv.query("SELECT COUNT(*) FROM episodes WHERE showId=?", showId)) > 1);

        // the home feed's row of that episode is drawn as watched
        RecyclerView home = HomeTabsFragment.frags.get(HomeTabsFragment.INDEX_MAIN_FEED_FRAGMENT).getView()
                .findViewById(R.id.recycler_list);
        List<FeedItem> feed = ((MainViewAdapter) home.getAdapter()).getFeedItems();
        Predicate<FeedItem> same = item -> item instanceof Episode && ((Episode) item).getEpisode_id().equals(episode.getEpisode_id());
        // The feed may not hold the episode at first, so this waits for it to appear.
        TestEnv.waitFor(() -> feed.stream().anyMatch(same));
        int row = feed.indexOf(feed.stream().filter(same).findFirst().get());
        // The row may have been bound before the watched flag was saved, so it is bound again;
        // scrolling ensures a view holder exists at that position, and idling runs the layout.
        home.getAdapter().notifyItemChanged(row);
        home.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = home.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.episodeLayout);
        // A watched row gets a solid light grey background of rgb 244, 244, 244.
        assertEquals(Color.rgb(244, 244, 244), ((ColorDrawable) layout.getBackground()).getColor());
    }
}
