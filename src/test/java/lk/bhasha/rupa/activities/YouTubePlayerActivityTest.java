/*
 * Checks how YouTubePlayerActivity handles its videoLink extra. A comma-separated list of YouTube
 * ids is played in order in the embedded player, with the application's shared ad view placed in
 * the ad layout. DailyMotion "dm:" links and direct stream or file URLs are passed to another app
 * by an ACTION_VIEW intent, and the screen finishes. setUp registers a YouTube app package, and
 * play builds the activity and idles the main looper before returning it.
 */
package lk.bhasha.rupa.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.TestEnv;
import lk.bhasha.rupa.configs.RoopaApplication;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        // Registers a YouTube app package with the package manager's shadow so that the activity
        // finds it installed.
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        youTube.versionCode = 5000;
        shadowOf(app.getPackageManager()).installPackage(youTube);
    }

    /**
     * Opens the player for a link with showId "102" and runs queued main-thread work so the player
     * has been set up.
     */
    private YouTubePlayerActivity play(String videoLink) {
        Intent intent = new Intent(app, YouTubePlayerActivity.class).putExtra("videoLink", videoLink).putExtra("showId", "102");
        YouTubePlayerActivity activity = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playsTheLinksVideosInOrderUnderThePlayerAd() {
        YouTubePlayerActivity activity = play("vidPartOne1,vidPartTwo22,vidPartThre3");

        YouTubePlayer player = ((YouTubePlayerView) activity.findViewById(R.id.youtube_player_view_activity_player)).getPlayer();
        // The link is split at commas into three ids kept in order, and playback begins with the
        // first.
        assertEquals(List.of("vidPartOne1", "vidPartTwo22", "vidPartThre3"), player.getVideoIds());
        assertEquals("vidPartOne1", player.getCurrentVideoId());
        ViewGroup adLayout = activity.findViewById(R.id.layout_ad_view_activity_player);
        // The ad layout holds exactly one child, the same ad view instance that the application
        // keeps.
        assertEquals(1, adLayout.getChildCount());
        assertSame(RoopaApplication.getInstance().getmAdViewVideoPlayer(), adLayout.getChildAt(0));

        // Back closes the player screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dailyMotionAndStreamLinksAreHandedToAnotherApp() {
        String[][] links = {{"dm:x7abc", "https://www.dailymotion.com/video/x7abc"},
                {"http://media.example/live/ep1.m3u8", "http://media.example/live/ep1.m3u8"},
                {"http://media.example/ep2.mp4", "http://media.example/ep2.mp4"}};
        for (String[] link : links) {
            YouTubePlayerActivity activity = play(link[0]);
            // Each loop pass takes the next started intent, which must be the view intent for this
            // link.
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
            assertTrue(activity.isFinishing());
        }
    }
}
