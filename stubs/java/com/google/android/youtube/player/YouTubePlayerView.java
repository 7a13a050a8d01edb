// Stand-in for the YouTube Android Player API's YouTubePlayerView: no renderer; its player only steps through the ids it is given.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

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
        // -1 while nothing plays.
        private int current = -1;

        @Override
        public void loadVideos(List<String> ids) {
            videoIds.clear();
            videoIds.addAll(ids);
            current = videoIds.isEmpty() ? -1 : 0;
            Log.i(TAG, "playing " + getCurrentVideoId() + " of " + videoIds);
        }

        @Override
        public boolean hasNext() {
            return current >= 0 && current < videoIds.size() - 1;
        }

        @Override
        public void next() {
            if (!hasNext()) {
                throw new NoSuchElementException("no next video");
            }
            current++;
            Log.i(TAG, "playing " + getCurrentVideoId());
        }

        @Override
        public void release() {
            videoIds.clear();
            current = -1;
        }

        @Override
        public String getCurrentVideoId() {
            return current < 0 ? null : videoIds.get(current);
        }

        @Override
        public List<String> getVideoIds() {
            return new ArrayList<String>(videoIds);
        }
    }
}
