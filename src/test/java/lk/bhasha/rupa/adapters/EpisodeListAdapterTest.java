package lk.bhasha.rupa.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.YouTubePlayerActivity;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.util.GetDailyMotionThumb;

@RunWith(RobolectricTestRunner.class)
public class EpisodeListAdapterTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        TestEnv.loadShows();
    }

    /** The episode screen of the show with its episodes downloaded; row 0 is the ad row. */
    private RecyclerView episodeRows(String showId) throws Exception {
        EpisodeListActivity activity = Robolectric.buildActivity(EpisodeListActivity.class,
                new Intent(app, EpisodeListActivity.class).putExtra("showId", showId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.episodeListView);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    private static Episode episode(RecyclerView list, int position) {
        List<FeedItem> items = ReflectionHelpers.getField(list.getAdapter(), "episodeList");
        return (Episode) items.get(position);
    }

    private void installYouTube(int versionCode) {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        youTube.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(youTube);
    }

    private String prompt(RecyclerView list) {
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(dialog).getTitle().toString();
        dialog.dismiss();
        return title;
    }

    @Test
    public void watchingAnEpisodeNeedsACurrentYouTubeAppThenMarksItWatchedAndOpensThePlayer() throws Exception {
        RecyclerView list = episodeRows("102");
        Episode episode = episode(list, 1);

        assertEquals("Install YouTube", prompt(list));
        installYouTube(4215);
        assertEquals("Update YouTube", prompt(list));
        assertNull(shadowOf(app).getNextStartedActivity());

        installYouTube(4216);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(episode.getVideo_link(), player.getStringExtra("videoLink"));
        assertEquals("102", player.getStringExtra("showId"));
        assertEquals(1, episode.getWatched());
        assertEquals("1", TestEnv.query("SELECT watched FROM episodes WHERE id=?", episode.getEpisode_id()));
    }

    @Test
    public void dailyMotionRowGetsItsThumbnail() throws Exception {
        RecyclerView list = episodeRows("401");
        Episode episode = episode(list, 1);
        String id = episode.getVideo_link().substring("dm:".length());

        // the row's own call goes to the https API, which is not reached here; this run is given the server's URL
        new GetDailyMotionThumb(episode, 1, list.getAdapter()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "http://api.dailymotion.com/video/" + id + "?fields=thumbnail_240_url");
        TestEnv.waitFor(() -> episode.getThumbImage() != null);
        assertEquals("http://static.example/dm/" + id + ".png", episode.getThumbImage());
        // the row is drawn again and loads that image
        TestEnv.waitFor(() -> TestEnv.server().requests().stream().anyMatch(r -> r.startsWith("GET " + episode.getThumbImage())));
    }
}
