/*
 * Tests tapping an episode row and loading row thumbnails in the episode list. With no YouTube app
 * or an old one, the tap only brings up an install or update prompt. With a new enough one, it
 * marks the episode watched and starts YouTubePlayerActivity. A DailyMotion row fetches its
 * thumbnail URL and then that image. open fills the list and episode fields through the
 * EpisodeListActivityTest helpers, and tapRowForPrompt taps the first episode row and returns the
 * prompt's title.
 */
package lk.bhasha.rupa.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.EpisodeListActivityTest;
import lk.bhasha.rupa.activities.YouTubePlayerActivity;
import lk.bhasha.rupa.models.Episode;

@RunWith(RobolectricTestRunner.class)
public class EpisodeListAdapterTest {
    private Application app;
    /**
     * The episode screen's list, set by open; adapter position 1 is the first episode row.
     */
    private RecyclerView list;
    /**
     * Model behind row 1; the tap updates this same object, as the watched check shows.
     */
    private Episode episode;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        TestEnv.loadShows();
        app = RuntimeEnvironment.getApplication();
    }

    /** The episode screen of the show with its episodes downloaded; row 0 is the ad row. */
    private void open(String showId) throws Exception {
        EpisodeListActivity activity = EpisodeListActivityTest.open(showId);
        list = activity.findViewById(R.id.episodeListView);
        // Episodes arrive after a download, so this waits until row 1 is bound.
        TestEnv.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        episode = (Episode) EpisodeListActivityTest.rows(activity).get(1);
    }

    private void installYouTube(int versionCode) {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        youTube.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(youTube);
    }

    /**
     * Taps the first episode row, dismisses the alert dialog it raised and returns that dialog's
     * title.
     */
    private String tapRowForPrompt() {
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getTitle().toString();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.settle();
    }

    @Test
    public void watchingAnEpisodeNeedsACurrentYouTubeAppThenMarksItWatchedAndOpensThePlayer() throws Exception {
        open("102");
        // No YouTube package is registered yet, so the tap asks to install it.
        assertEquals("Install YouTube", tapRowForPrompt());
        // Version 4215 still gets the update prompt while 4216 plays, so the accepted minimum lies
        // between the two.
        installYouTube(4215);
        assertEquals("Update YouTube", tapRowForPrompt());
        // Neither prompt starts an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        installYouTube(4216);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(episode.getVideo_link(), player.getStringExtra("videoLink"));
        assertEquals("102", player.getStringExtra("showId"));
        assertEquals(1, episode.getWatched());
        // The watched flag is written to the episodes table as well as set on the model.
        assertEquals("1", TestEnv.query("SELECT watched FROM episodes WHERE id=?", episode.getEpisode_id()));
    }

    @Test
    public void dailyMotionRowGetsItsThumbnail() throws Exception {
        open("401");
        String id = episode.getVideo_link().substring("dm:".length());

        // the bound row asks the DailyMotion API (https, answered by the server) for its thumbnail
        TestEnv.waitFor(() -> episode.getThumbImage() != null);
        assertEquals("http://static.example/dm/" + id + ".png", episode.getThumbImage());
        // the row is drawn again and loads that image
        TestEnv.waitFor(() -> TestEnv.server().requests().stream().anyMatch(r -> r.startsWith("GET " + episode.getThumbImage())));
    }
}
