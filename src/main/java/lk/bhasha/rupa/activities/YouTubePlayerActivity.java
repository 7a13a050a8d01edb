package lk.bhasha.rupa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.util.AppHandler;

/**
 * Plays the "videoLink" extra of an episode of the "showId" show. The link is a comma-separated
 * list of YouTube video ids, played in order. A DailyMotion ("dm:") or direct .mp4/.m3u8 link is
 * handed to another app instead and this screen closes. The medium ad and the interstitial are the
 * shared ones prepared by RoopaApplication.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = YouTubePlayerActivity.class.getSimpleName();
    private static final String DEVELOPER_KEY = "YOUTUBE_DEVELOPER_KEY";
    private ArrayList<String> videoIds = new ArrayList<>();
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoLink = getIntent().getStringExtra("videoLink");
        String showId = getIntent().getStringExtra("showId");

        if (videoLink.startsWith("dm:") || videoLink.contains(".mp4") || videoLink.contains(".m3u8")) {
            // e.g. "dm:x7abc" opens https://www.dailymotion.com/video/x7abc
            String url = videoLink.startsWith("dm:") ? "https://www.dailymotion.com/video/" + videoLink.substring(3) : videoLink;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
            return;
        }

        setContentView(R.layout.activity_youtube_player);
        AppHandler.GoogleAnalyticSendView(RoopaApplication.getInstance(), TAG);
        AppHandler.GoogleAnalyticSendAction(RoopaApplication.getInstance(), TAG, "Play", showId);
        for (String id : videoLink.split(",")) {
            if (!id.trim().equals("")) {
                videoIds.add(id.trim());
            }
        }
        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view_activity_player);
        playerView.initialize(DEVELOPER_KEY, this);
        loadAds();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps playing where it was.
        if (!wasRestored) {
            player.loadVideos(videoIds);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (AppHandler.getSelectedLanguage(this).equals("2")) {
            AppHandler.showToast(this, getString(R.string.player_error_en));
        } else {
            AppHandler.showToast(this, getString(R.string.player_error_si));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Attaches the shared medium ad view under the player, loading it unless it holds an ad, and
     * requests the interstitial shown on leaving unless one is loaded.
     */
    private void loadAds() {
        RoopaApplication application = (RoopaApplication) getApplication();
        NativeExpressAdView adView = application.getmAdViewVideoPlayer();
        if (adView != null) {
            // The shared view may still be attached to the layout of an earlier visit.
            ViewParent vp = adView.getParent();
            if (vp instanceof ViewManager) {
                ((ViewManager) vp).removeView(adView);
            }
            if (!(boolean) adView.getTag()) {
                adView.loadAd(application.getmAdRequestMediumAdOnPlayer());
            }
            ((LinearLayout) findViewById(R.id.layout_ad_view_activity_player)).addView(adView);
        }

        mInterstitialAd = application.getmInterstitialVideoPlayer();
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(application.getmAdRequestInterstitialOnPlayer());
        }
    }
}
