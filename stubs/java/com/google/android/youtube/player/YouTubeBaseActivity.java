// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the activity a YouTubePlayerView needs; it frees their players on destroy.
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {

    private final List<YouTubePlayerView> playerViews = new ArrayList<YouTubePlayerView>();

    void addPlayerView(YouTubePlayerView playerView) {
        playerViews.add(playerView);
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView playerView : playerViews) {
            playerView.release();
        }
        super.onDestroy();
    }
}
