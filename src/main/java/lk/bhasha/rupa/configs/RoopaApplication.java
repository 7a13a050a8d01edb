/*
 * Application subclass that acts as a process-wide holder: onCreate stores a static instance,
 * creates an AuthManager, and prepares every ad slot before any activity runs. Native Express
 * views and one interstitial are built once, with listeners that switch a Boolean view tag on load
 * or failure and reload from a stored AdRequest when an ad closes. Two AdLoaders fill the
 * native-ad fields asynchronously. Activities reach the shared ad objects, a screenshot bitmap, a
 * dialog listener and lazily built Analytics trackers through getInstance and the getters, so
 * getInstance is only usable after onCreate has run.
 */
package lk.bhasha.rupa.configs;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import lk.bhasha.rupa.R;
import lk.bhasha.sdk.AuthManager;

public class RoopaApplication extends Application {
    /**
     * Set in onCreate and never cleared; getInstance returns null before that point.
     */
    private static RoopaApplication mInstance;
    private AuthManager authManager;
    /**
     * Bitmap passed between screens through the application object; it stays referenced here until
     * setScreenShot replaces it.
     */
    private Bitmap screenShot;

    /**
     * Dialog click handler shared across screens through setListener and getListener; null until a
     * caller sets one.
     */
    private DialogInterface.OnClickListener listener = null;

    /**
     * Written by the main-activity AdLoader when it delivers an app-install ad; stays null if the
     * load fails or a content ad arrives instead.
     */
    private NativeAppInstallAd nativeAppInstallAdMainActivity;
    private NativeContentAd nativeContentAdMainActivity;

    /**
     * Written by the episode-list AdLoader in the same way, one field per ad format, so at most
     * one of the pair is filled by a single load.
     */
    private NativeAppInstallAd nativeAppInstallAdEpisodeListActivity;
    private NativeContentAd nativeContentAdEpisodeListActivity;

    /**
     * Each express view is created once and carries a Boolean tag: false at creation, true after
     * onAdLoaded, false again after a failed load, so a caller can read getTag to see whether an
     * ad is ready.
     */
    private NativeExpressAdView mAdBannerAdEpisodeListActivity;
    private NativeExpressAdView mAdBannerShowListActivity;
    private NativeExpressAdView mAdViewVideoPlayer;
    private NativeExpressAdView mAdViewEpisodeActivity;

    /**
     * Refilled from mAdRequestInterstitialOnPlayer each time it is closed.
     */
    private InterstitialAd mInterstitialVideoPlayer;

    /**
     * Requests are kept in fields so the listeners, and callers through the getters, reuse the
     * same request for every load of a slot.
     */
    private AdRequest mAdRequestInEpisodeListActivity;
    private AdRequest mAdRequestBannerInEpisodeListActivity;
    private AdRequest mAdRequestBannerInShowListActivity;
    private AdRequest mAdRequestMediumAdOnPlayer;
    private AdRequest mAdRequestInterstitialOnPlayer;

    /**
     * Keys for mTrackers; getTracker creates at most one Tracker per value.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company.
        E_COMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }
/**
 * Cache of trackers by key; this class reads and writes it only inside the synchronized
 * getTracker.
 */
HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the ad setup below, so anything those calls trigger can already reach
        // the instance.
        mInstance = this;
        authManager = new AuthManager();
        // The express views and the interstitial are only configured by these calls, while the two
        // native loaders start requesting ads immediately.
        loadAdInEpisodeListActivity();
        loadAdvanceNativeAdMainActivity();
        loadAdvanceNativeAdEpisodeListActivity();
        loadInterstitialAdOnPlayer();
        loadMediumAdOnPlayer();
        loadShowListActivityBannerAd();
        loadEpisodeListActivityBannerAd();
    }

    public static RoopaApplication getInstance() {
        return mInstance;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    /**
     * Lazily builds and caches one Tracker per key; synchronized so two threads asking for a
     * missing key cannot both create one. A second call with APP_TRACKER returns the cached
     * instance rather than a new tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            // APP_TRACKER is built from a property ID string; GLOBAL_TRACKER and
            // E_COMMERCE_TRACKER both use the global_tracker XML configuration, yet each key still
            // gets its own Tracker instance.
            if (trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker("UA-00000000-0");
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                t = analytics.newTracker(R.xml.global_tracker);
            else
                t = analytics.newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    /**
     * getters and setters
     */
    public NativeAppInstallAd getNativeAppInstallAdMainActivity() {
        return nativeAppInstallAdMainActivity;
    }

    /**
     * Lets callers overwrite the stored ad; the loader callbacks write the field directly rather
     * than through this setter.
     */
    public void setNativeAppInstallAdMainActivity(NativeAppInstallAd nativeAppInstallAdMainActivity) {
        this.nativeAppInstallAdMainActivity = nativeAppInstallAdMainActivity;
    }

    public NativeContentAd getNativeContentAdMainActivity() {
        return nativeContentAdMainActivity;
    }

    public void setNativeContentAdMainActivity(NativeContentAd nativeContentAdMainActivity) {
        this.nativeContentAdMainActivity = nativeContentAdMainActivity;
    }

    public NativeAppInstallAd getNativeAppInstallAdEpisodeListActivity() {
        return nativeAppInstallAdEpisodeListActivity;
    }

    public void setNativeAppInstallAdEpisodeListActivity(NativeAppInstallAd nativeAppInstallAdEpisodeListActivity) {
        this.nativeAppInstallAdEpisodeListActivity = nativeAppInstallAdEpisodeListActivity;
    }

    public NativeContentAd getNativeContentAdEpisodeListActivity() {
        return nativeContentAdEpisodeListActivity;
    }

    public void setNativeContentAdEpisodeListActivity(NativeContentAd nativeContentAdEpisodeListActivity) {
        this.nativeContentAdEpisodeListActivity = nativeContentAdEpisodeListActivity;
    }

    public Bitmap getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(Bitmap screenShot) {
        this.screenShot = screenShot;
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the request for the episode-activity express view and, only on the first call,
     * creates the 80 dp full-width view and its listener; later calls just replace the request.
     */
    private void loadAdInEpisodeListActivity(){
        //load banner ads for episode activity.
        AdRequest.Builder adRequestBuilderEpisodeActivity = new AdRequest.Builder();
        // The listener reads this field at the moment an ad closes, so a request built by a later
        // call is the one used for reloads.
        mAdRequestInEpisodeListActivity = adRequestBuilderEpisodeActivity
                .addNetworkExtrasBundle(FacebookAdapter.class, null)
                .build();

        // No loadAd is issued here; the first load has to come from a caller using
        // getmAdViewEpisodeActivity and getmAdRequestInEpisodeListActivity, after which onAdClosed
        // keeps the view refilling.
        if(mAdViewEpisodeActivity == null){
            mAdViewEpisodeActivity = new NativeExpressAdView(this);
            mAdViewEpisodeActivity.setTag(false);
            // FULL_WIDTH makes the view span its container; the second argument is the height in
            // dp.
            mAdViewEpisodeActivity.setAdSize(new AdSize(AdSize.FULL_WIDTH,80));
            mAdViewEpisodeActivity.setAdUnitId(getString(R.string.banner_ad_unit_id_episode_activity));
            mAdViewEpisodeActivity.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing requests a fresh ad; the tag is not reset here, so it stays true
                    // until that reload fails.
                    mAdViewEpisodeActivity.loadAd(mAdRequestInEpisodeListActivity);
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewEpisodeActivity.setTag(true);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdViewEpisodeActivity.setTag(false);
                }
            });

        }

    }

    /**
     * Same pattern as loadAdInEpisodeListActivity for the episode-list banner: a 60 dp view,
     * created once, whose request also names a test device.
     */
    private void loadEpisodeListActivityBannerAd(){

        //load banner ads for list activity.
        AdRequest.Builder adRequestBuilderEpisodeActivity = new AdRequest.Builder();
        mAdRequestBannerInEpisodeListActivity = adRequestBuilderEpisodeActivity
                .addNetworkExtrasBundle(FacebookAdapter.class, null)
                .addTestDevice("C90A51CE23F189726CDEE796A8FCAEDD")
                .build();

        if(mAdBannerAdEpisodeListActivity == null){
            mAdBannerAdEpisodeListActivity =  new NativeExpressAdView(this);
            mAdBannerAdEpisodeListActivity.setTag(false);
            mAdBannerAdEpisodeListActivity.setAdSize(new AdSize(AdSize.FULL_WIDTH,60));
            mAdBannerAdEpisodeListActivity.setAdUnitId(getString(R.string.banner_ad_episode_list_activity));
            mAdBannerAdEpisodeListActivity.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mAdBannerAdEpisodeListActivity.loadAd(mAdRequestBannerInEpisodeListActivity);
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdBannerAdEpisodeListActivity.setTag(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdBannerAdEpisodeListActivity.setTag(true);

                }
            });

        }

    }
    /**
     * Same pattern again for the show-list banner, a 60 dp view whose listener also logs each load
     * result.
     */
    private void loadShowListActivityBannerAd(){

        //load banner ads for list activity.
        AdRequest.Builder adRequestBuilderShowListActivity = new AdRequest.Builder();
        mAdRequestBannerInShowListActivity = adRequestBuilderShowListActivity
                .addNetworkExtrasBundle(FacebookAdapter.class, null)
                .addTestDevice("C90A51CE23F189726CDEE796A8FCAEDD")
                .build();

        if(mAdBannerShowListActivity == null){
           mAdBannerShowListActivity =  new NativeExpressAdView(this);
            mAdBannerShowListActivity.setTag(false);
            mAdBannerShowListActivity.setAdSize(new AdSize(AdSize.FULL_WIDTH,60));
            mAdBannerShowListActivity.setAdUnitId(getString(R.string.banner_ad_show_list_activity));
            mAdBannerShowListActivity.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mAdBannerShowListActivity.loadAd(mAdRequestBannerInShowListActivity);
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                   mAdBannerShowListActivity.setTag(false);
                    // Of the express-view listeners, only this one logs; messages are tagged with
                    // the class's simple name at verbose level.
                    Log.v(RoopaApplication.class.getSimpleName(),"AD : ShowListActivity Failed to load");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdBannerShowListActivity.setTag(true);
                    Log.v(RoopaApplication.class.getSimpleName(),"AD : ShowListActivity loaded");

                }
            });

        }

    }

    /**
     * Starts one native ad request for the main activity right away; the loader accepts either an
     * app-install or a content ad and stores whichever arrives in the matching field.
     */
    private void loadAdvanceNativeAdMainActivity(){
        // Initializes the Mobile Ads SDK before the loader is built;
        // loadAdvanceNativeAdEpisodeListActivity repeats this call with its own string.
        MobileAds.initialize(getApplicationContext(), getString(R.string.native_ad_unit_id_main_activity));
        //load native ad for main activity.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id_main_activity))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    //show this ad
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        // Arrives asynchronously, so getNativeAppInstallAdMainActivity returns
                        // null until this callback has run.
                        nativeAppInstallAdMainActivity = appInstallAd;
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    //or this ad
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        nativeContentAdMainActivity = contentAd;
                    }
                })
                .withAdListener(new AdListener(){
                    // Failures are ignored: no retry is made and both fields keep their previous
                    // values, which are null on the first run.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                })
                .withNativeAdOptions(adOptions)
                .build();

        // This plain request carries no mediation extras, unlike the requests built for the
        // express views.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same as loadAdvanceNativeAdMainActivity but stores results in the episode-list fields and
     * uses the same string resource that the episode-activity express view takes as its ad unit.
     */
    private void loadAdvanceNativeAdEpisodeListActivity(){

        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id_episode_activity));
        //load native ad for list activity.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.banner_ad_unit_id_episode_activity))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    //show this ad
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        nativeAppInstallAdEpisodeListActivity = appInstallAd;
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    //or this ad
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        nativeContentAdEpisodeListActivity = contentAd;
                    }
                })
                .withAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Prepares the 400 dp full-width express view for the video player, created once; loading
     * starts only when a caller first calls loadAd, and onAdClosed reloads it from then on.
     */
    private void loadMediumAdOnPlayer(){

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mAdRequestMediumAdOnPlayer = adRequestBuilder
                .addNetworkExtrasBundle(FacebookAdapter.class, null)
                .build();

        if(mAdViewVideoPlayer == null){
            mAdViewVideoPlayer = new NativeExpressAdView(this);
            mAdViewVideoPlayer.setTag(false);
            mAdViewVideoPlayer.setAdSize(new AdSize(AdSize.FULL_WIDTH,400));
            mAdViewVideoPlayer.setAdUnitId(getString(R.string.banner_ad_unit_id_youtube_player_activity));
            mAdViewVideoPlayer.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mAdViewVideoPlayer.loadAd(mAdRequestMediumAdOnPlayer);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mAdViewVideoPlayer.setTag(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdViewVideoPlayer.setTag(true);
                }
            });
        }

    }

    /**
     * Builds the interstitial once with its ad unit; as with the express views nothing is loaded
     * here, so the first loadAd must come from a caller using getmInterstitialVideoPlayer and
     * getmAdRequestInterstitialOnPlayer.
     */
    private void loadInterstitialAdOnPlayer(){
        mAdRequestInterstitialOnPlayer =  new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, null)
                .build();

        if(mInterstitialVideoPlayer == null){
            mInterstitialVideoPlayer = new InterstitialAd(this);
            mInterstitialVideoPlayer.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialVideoPlayer.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reloads with the stored request right after the ad is dismissed, so a new ad
                    // can be loading before the next show; this listener sets no tag, unlike the
                    // express-view listeners.
                    mInterstitialVideoPlayer.loadAd(mAdRequestInterstitialOnPlayer);
                }
            });
        }

    }

    /**
     * Each getter hands out the single shared view, and an Android view can have only one parent,
     * so it must be detached from one layout before another activity adds it.
     */
    public NativeExpressAdView getmAdBannerAdEpisodeListActivity() {
        return mAdBannerAdEpisodeListActivity;
    }
    public NativeExpressAdView getmAdBannerShowListActivity() {
        return mAdBannerShowListActivity;
    }

    public InterstitialAd getmInterstitialVideoPlayer() {
        return mInterstitialVideoPlayer;
    }

    public NativeExpressAdView getmAdViewEpisodeActivity() {
        return mAdViewEpisodeActivity;
    }

    public NativeExpressAdView getmAdViewVideoPlayer() {
        return mAdViewVideoPlayer;
    }

    /**
     * Request getters return the same request the matching listener reloads with, so a caller
     * issuing the first loadAd uses the same mediation extras and test-device setting.
     */
    public AdRequest getmAdRequestMediumAdOnPlayer() {
        return mAdRequestMediumAdOnPlayer;
    }

    public AdRequest getmAdRequestInEpisodeListActivity() {
        return mAdRequestInEpisodeListActivity;
    }

    public AdRequest getAdRequestBannerInEpisodeListActivity() {
        return mAdRequestBannerInEpisodeListActivity;
    }
    public AdRequest getmAdRequestBannerInShowListActivity() {
        return mAdRequestBannerInShowListActivity;
    }

    public AdRequest getmAdRequestInterstitialOnPlayer() {
        return mAdRequestInterstitialOnPlayer;
    }
}
