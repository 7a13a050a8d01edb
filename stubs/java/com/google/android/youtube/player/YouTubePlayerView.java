// Stand-in for the YouTube Android Player API's YouTubePlayerView: no renderer; its player records the ids it is given and plays the first.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static final String TAG = YouTubePlayerView.class.getSimpleName();

    private Player player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!(context instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView needs a YouTubeBaseActivity as its context.");
        }
        ((YouTubeBaseActivity) context).addPlayerView(this);
    }

    /**
     * The answer arrives later on the main thread, as the YouTube service's would; it fails when
     * the YouTube app is not installed.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!YouTubeIntents.isYouTubeInstalled(getContext())) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.SERVICE_MISSING);
                } else {
                    player = new Player();
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /**
     * Stand-in only: the player handed out by initialize, null before (for tests).
     */
    public YouTubePlayer getPlayer() {
        return player;
    }

    void release() {
        if (player != null) {
            player.release();
        }
    }

    private static class Player implements YouTubePlayer {
        private final List<String> videoIds = new ArrayList<String>();

        @Override
        public void loadVideos(List<String> ids) {
            videoIds.clear();
            videoIds.addAll(ids);
            Log.i(TAG, "playing " + getCurrentVideoId() + " of " + videoIds);
        }

        @Override
        public void release() {
            videoIds.clear();
        }

        @Override
        public String getCurrentVideoId() {
            return videoIds.isEmpty() ? null : videoIds.get(0);
        }

        @Override
        public List<String> getVideoIds() {
            return new ArrayList<String>(videoIds);
        }
    }
}
