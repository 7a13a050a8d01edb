// Stand-in for the YouTube Android Player API's YouTubePlayer: a player of a list of video ids.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * Plays the videos in order, starting with the first.
     */
    void loadVideos(List<String> videoIds);

    /**
     * Frees the player; it plays nothing afterwards.
     */
    void release();

    /**
     * Stand-in only: the id of the video playing now, null when none (for tests).
     */
    String getCurrentVideoId();

    /**
     * Stand-in only: the ids loaded, in play order (for tests).
     */
    List<String> getVideoIds();
}
