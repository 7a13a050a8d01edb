/*
 * Shows the episodes of one show, chosen by the "showId" intent extra, from the local database,
 * downloading them when none are stored and checking for newer ones otherwise. setDataToList is
 * the hub: it refills dataList in place, and both the static handler (after a full download) and
 * onProcessFinished (after an update check) call it again with allowUpdate cleared, so no second
 * check starts. The bookmark menu toggles the show's subscription and its messaging topic.
 * finishActivity then either opens MainActivity, when this screen is the task root, or returns the
 * changed show to the caller. A native ad sits in adLayout and is shown only while the list is
 * scrolled off its top and not at its end.
 */
package lk.bhasha.rupa.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.adapters.EpisodeListAdapter;
import lk.bhasha.rupa.configs.ImageConfigs;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.models.AdItem;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.CheckForNewEpisodes;
import lk.bhasha.rupa.util.DividerItemDecoration;
import lk.bhasha.rupa.util.SaveEpisodesToDB;
import lk.bhasha.rupa.util.SendPushMessageStats;
import lk.bhasha.rupa.views.ImageViewPlus;
import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;

/**
 * Implementing IAsyncResponse lets CheckForNewEpisodes report its result back through
 * onProcessFinished.
 */
public class EpisodeListActivity extends BhashaActivity implements IAsyncResponse {
    private static final String TAG = EpisodeListActivity.class.getSimpleName();
    /**
     * Message code for the full download; its result arrives through episodeListHandler, not
     * onProcessFinished.
     */
    public static final int SAVE_EPISODES = 500;
    /**
     * Message code for the update check; its result arrives through onProcessFinished.
     */
    public static final int UPDATE_EPISODES = 501;
    private String showId;
    private RecyclerView episodeList;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView tvMsg;
    private Button btnTryAgain;
    private ImageViewPlus coverImage;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DBManager dbManager;
    private EpisodeListAdapter episodeListAdapter;
    private ArrayList<FeedItem> dataList;
    private String headerImageUrl;
    /**
     * Starts true, so the first load from a non-empty database runs one update check. It is set
     * false before each reload triggered by a download or by found updates, so that reload does
     * not start another check.
     */
    private boolean allowUpdate = true;
    /**
     * Public and static, so the handler can be reached without an activity instance. Each onCreate
     * replaces it with one bound to the newest activity's views.
     */
    public static Handler episodeListHandler;
    /**
     * Captured in onCreate and onNewIntent. It decides whether the bookmark is written to the
     * database directly and whether leaving opens MainActivity instead of returning a result.
     */
    private boolean isTaskRoot;
    private Show show;
    /**
     * Snapshot of the subscription flag when the show was loaded. finishActivity compares it with
     * the current flag to decide whether a result is needed.
     */
    private int initialSubscriptionStatus;
    /**
     * Stays -1 unless the intent carries a "position" extra; it is echoed back in the result
     * bundle.
     */
    private int itemPosition = -1;
    public static final int RESULT_CODE = 502;
    private ShareActionProvider provider;
    private SettRenderingEngine sett;
    private RoopaApplication roopaApplication;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);
        // The database manager must exist before getExtrasFromIntent, which opens the database to
        // load the show.
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(this));
        imageLoader = ImageLoader.getInstance();
        // The loader is initialised before any displayImage call below.
        imageLoader.init(ImageConfigs.getGlobalConfig(this));
        options = ImageConfigs.getImageThumbConfigs(this, imageLoader, R.drawable.placeholder);
        sett = new SettRenderingEngine(this);
        // On SAVE_EPISODES, msg.obj must be a Boolean, or the cast throws. On success the list
        // reloads from the database, with allowUpdate cleared so no update check follows a full
        // download. On failure the retry controls replace the progress bar.
        episodeListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SAVE_EPISODES:
                        tvMsg.setVisibility(View.GONE);
                        btnTryAgain.setVisibility(View.GONE);
                        boolean success = (boolean) msg.obj;
                        if (success) {
                            allowUpdate = false;
                            setDataToList();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            tvMsg.setVisibility(View.VISIBLE);
                            btnTryAgain.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        // Kept for the analytics call and for storing the screenshot before AboutActivity opens.
        roopaApplication = (RoopaApplication.getInstance());
        AppHandler.GoogleAnalyticSendView(roopaApplication, TAG);
        // Runs before initiateViews, because the scroll listener added there calls
        // handleAdVisibility, which needs adLayout assigned.
        loadBannerAd();
        // Sets showId, show and headerImageUrl, which displayImage and setDataToList below rely
        // on.
        getExtrasFromIntent(getIntent());
        // Views must be bound before the retry listener is attached and before setDataToList
        // touches the progress bar and list.
        initiateViews();
        // Retry hides its own controls, shows the progress bar and reruns setDataToList, which
        // again picks between the database and a download.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                tvMsg.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                setDataToList();
            }
        });
        imageLoader.displayImage(headerImageUrl, coverImage, options);
        // The handler above already exists, so a download started here has somewhere to report.
        setDataToList();
        isTaskRoot = isTaskRoot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity is reused for a new show. getExtrasFromIntent replaces showId, show and the
        // subscription snapshot, and the list is refilled in place. allowUpdate keeps whatever
        // value it had.
        super.onNewIntent(intent);
        getExtrasFromIntent(intent);
        setDataToList();
        imageLoader.displayImage(headerImageUrl, coverImage, options);
        isTaskRoot = isTaskRoot();
    }

    private void initiateViews() {
        // Final, so the offset listener below can set the title on it.
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_tool_bar_layout_episode_list);
        collapsingToolbarLayout.setCollapsedTitleTypeface(SettUtil.getCustomFont(this));
        collapsingToolbarLayout.setExpandedTitleTypeface(SettUtil.getCustomFont(this));

        // Read once; the listener uses this value even if the setting changes while the screen is
        // open.
        final String language = AppHandler.getSelectedLanguage(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout_activity_episodes);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                // -1 marks "not yet measured". The total range is read on the first offset
                // callback, once layout has happened.
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // The bar is fully collapsed when the offset equals minus the range. For
                    // example, with a range of 300 and an offset of -300 the sum is 0 and the
                    // title is set.
                    if (scrollRange + verticalOffset == 0) {
                        // Language "2" uses the English name. Otherwise the value from getName_si
                        // is rendered through sett, but only when it is non-empty.
                        if (language.equals("2"))
                            collapsingToolbarLayout.setTitle(show.getName_en());
                        else if (show.getName_si() != null && !show.getName_si().equals(""))
                            collapsingToolbarLayout.setTitle(sett.getSettString(show.getName_si()));
                        // isShow makes the clearing branch run once, on the first offset after
                        // leaving the collapsed state, not on every scroll.
                        isShow = true;
                    } else if (isShow) {
                        collapsingToolbarLayout.setTitle("");
                        isShow = false;
                    }
                }
            });
        }
        episodeList = (RecyclerView) findViewById(R.id.episodeListView);
        layoutManager = new LinearLayoutManager(this);
        episodeList.setLayoutManager(layoutManager);
        coverImage = (ImageViewPlus) findViewById(R.id.iv_cover_image_episode_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tvMsg = (TextView) findViewById(R.id.tvMsgForEpisodeActivity);
        btnTryAgain = (Button) findViewById(R.id.btnTryAgainInEpisodeActivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_episode_list);
        if (toolbar != null)
            toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The action bar exists only if the toolbar above was found and installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-evaluated on every scroll, so the ad follows the list position.
                handleAdVisibility();
            }
        });
    }

    private void handleAdVisibility() {
        final int totalItemCount = layoutManager.getItemCount();
        final int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        // Uses the first completely visible item, which is -1 when none is completely visible. Any
        // value of 0 or less hides the ad.
        final int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItem > 0) {
            // For example, with 20 items, a first visible item of 3 and a last visible item of 19,
            // the end is reached and the ad hides. A last visible item of 10 shows it.
            if (lastItemPosition == totalItemCount - 1) {
                setAdVisibility(false);
            } else {
                setAdVisibility(true);
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void setAdVisibility(boolean showAd) {
        if (showAd) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_bookmark);
        // Only the value 1 counts as subscribed; every other value shows the empty bookmark icon.
        boolean isSubscribed = show.getSubscribed() == 1;

        if (isSubscribed) {
            item.setIcon(R.drawable.bookmark_selected);
        } else {
            item.setIcon(R.drawable.bookmark);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_episode_activity, menu);
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_share);
        item.setVisible(true);
        // Fetch and store ShareActionProvider
        provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        provider.setShareHistoryFileName("share_history.xml");
        doShareUpdate();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishActivity runs first, so the result or the MainActivity launch is in place
                // before finish.
                finishActivity();
                finish();
                break;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this.getApplicationContext(), PreferenceActivity.class);
                startActivity(settingsIntent);
                // The settings screen replaces this one rather than stacking on it.
                finish();
                break;
            case R.id.action_about:
                // The screenshot is taken of this screen and stored on the application object
                // before AboutActivity starts.
                roopaApplication.setScreenShot(AppHandler.takeScreenshot(this));
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.menu_bookmark:
                saveBookmarkStatus();
                // Makes onPrepareOptionsMenu run again, so the icon matches the toggled flag.
                invalidateOptionsMenu();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void saveBookmarkStatus() {
        // The database is written here only when this screen is the task root. Otherwise the
        // toggled show goes back to the caller through finishActivity's result.
        if (isTaskRoot) {
            dbManager.openDatabase();
            ShowDAO.subscribeShow(Integer.parseInt(showId));
            dbManager.closeDatabase();
        }
        // Toggles the in-memory flag: 0 becomes 1, and any other value becomes 0.
        if (show.getSubscribed() == 0) {
            show.setSubscribed(1);
        } else {
            show.setSubscribed(0);
        }

        // For showId "42", the topic becomes "lk.bhasha.rupa.show_42".
        String subscribeShow = ".show_" + showId;
        if (show.getSubscribed() == 1) {
            FirebaseMessaging.getInstance().subscribeToTopic("lk.bhasha.rupa" + subscribeShow);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("lk.bhasha.rupa" + subscribeShow);
        }

        String languageType = AppHandler.getSelectedLanguage(this);
        // The toast text follows the same language rule as the title: "2" picks the English
        // string.
        if (show.getSubscribed() == 1) {
            if (languageType.equals("2"))
                AppHandler.showToast(EpisodeListActivity.this, sett.getSettString(getResources().getString(R.string.msg_add_to_my_shows_en)));
            else
                AppHandler.showToast(EpisodeListActivity.this, sett.getSettString(getResources().getString(R.string.msg_add_to_my_shows_si)));
        } else if (show.getSubscribed() == 0) {

            if (languageType.equals("2"))
                AppHandler.showToast(EpisodeListActivity.this, sett.getSettString(getResources().getString(R.string.msg_removed_from_my_shows_en)));
            else
                AppHandler.showToast(EpisodeListActivity.this, sett.getSettString(getResources().getString(R.string.msg_removed_from_my_shows_si)));
        }
    }

    private int getFragmentPosition() {
        dbManager.openDatabase();
        String showType = ShowDAO.getShowType(showId);
        dbManager.closeDatabase();
        // "ongoing" maps to 0 and any other type to 1. The value goes into the result as
        // "fragment_position".
        return showType.equals("ongoing") ? 0 : 1;
    }

    /**
     * Reads the show name from the database each time the menu is created, so the share text uses
     * the current show.
     */
    private void doShareUpdate() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        dbManager.openDatabase();
        String showNameByShowId = ShowDAO.getShowNameByShowId(showId);
        dbManager.closeDatabase();
        String msg = "Watch "
                + showNameByShowId +
                " on your mobile with Roopa Android app. Get it for FREE from https://play.google.com/store/apps/details?id=lk.bhasha.rupa";
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        provider.setShareIntent(intent);
    }

    private void setDataToList() {
        // A closing screen (an invalid show id) has no show to list.
        if (isFinishing()) {
            return;
        }
        dbManager.openDatabase();
        // The list is refilled in place after the first load, because the adapter keeps a
        // reference to this same object.
        if (dataList == null) {
            dataList = EpisodeDAO.getEpisodeListForShow(Integer.parseInt(showId));
        } else {
            dataList.clear();
            dataList.addAll(EpisodeDAO.getEpisodeListForShow(Integer.parseInt(showId)));
        }

        dbManager.closeDatabase();

        if (dataList.size() > 0) {
            {
                progressBar.setVisibility(View.GONE);
                // Puts an AdItem at index 0 when ads are enabled in the saved preference. The
                // instanceof check keeps a second placeholder from being inserted.
                if (AppHandler.getSavedAdPreference(EpisodeListActivity.this) && !(dataList.get(0) instanceof AdItem)) {
                    dataList.add(0, new AdItem());
                }
                // The adapter and divider are attached only once. Later loads just notify the
                // adapter, so decorations do not pile up.
                if (episodeListAdapter == null) {
                    episodeListAdapter = new EpisodeListAdapter(this, dataList);
                    episodeList.addItemDecoration(new DividerItemDecoration(this));
                    episodeList.setAdapter(episodeListAdapter);
                } else {
                    episodeListAdapter.notifyDataSetChanged();
                }
                // With stored episodes, at most one update check runs per cleared allowUpdate. Its
                // result comes back through onProcessFinished.
                if (allowUpdate) {
                    if (AppHandler.isNetworkAvailable(EpisodeListActivity.this)) {
                        CheckForNewEpisodes checkForNewEpisodes = new CheckForNewEpisodes(this, UPDATE_EPISODES);
                        checkForNewEpisodes.setAsyncResponse(this);
                        checkForNewEpisodes.execute("http://media-api.example/api/updated_episodes", showId);
                    } else {
                        AppHandler.showSnackBar(btnTryAgain, getString(R.string.msg_no_connection), Snackbar.LENGTH_SHORT);
                    }
                }
            }
        } else {
            // An empty list means nothing is stored for this show yet. The full download reports
            // through episodeListHandler with SAVE_EPISODES.
            if (AppHandler.isNetworkAvailable(EpisodeListActivity.this)) {
                new SaveEpisodesToDB(this, SAVE_EPISODES).execute("http://media-api.example/api/episodes", showId);
            } else {
                // Skips the no-connection dialog and views when the activity is already finishing.
                if (!isFinishing()) {
                    AppHandler.noDataConnection(this, getSupportFragmentManager());
                    progressBar.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                    btnTryAgain.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set first, because finish hands the caller the result set at that moment.
        finishActivity();
        super.onBackPressed();
    }

    @Override
    public void onProcessFinished(Message msg) {
        switch (msg.what) {
            case UPDATE_EPISODES:
                // msg.obj must be a Boolean here. A false result leaves the current list as it is.
                boolean hasUpdates = (boolean) msg.obj;
                if (hasUpdates) {
                    // Cleared before the reload, so setDataToList does not start another check.
                    allowUpdate = false;
                    setDataToList();
                }
                break;
        }
    }

    private void getExtrasFromIntent(Intent intent) {
        if (intent.hasExtra("showId")) {
            showId = intent.getExtras().getString("showId");
            // Both a missing value and the literal text "null" count as invalid. In that case the
            // activity finishes and show stays unset.
            if ((showId == null) || showId.equals("null")) {
                Toast.makeText(this, "Invalid Show ID.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            dbManager.openDatabase();
            show = ShowDAO.getShowByShowID(showId);
            // The snapshot is taken at load time; saveBookmarkStatus later changes only the
            // in-memory flag.
            initialSubscriptionStatus = show.getSubscribed();
            headerImageUrl = show.getCover_image();
            dbManager.closeDatabase();
        }
        if (intent.hasExtra("position")) {
            itemPosition = intent.getExtras().getInt("position");
        }
        // Stats are sent only when "pushMsg" equals "yes" and a "push_id" is present.
        if (intent.hasExtra("pushMsg")) {
            if (intent.getStringExtra("pushMsg").equals("yes")) {
                if (intent.hasExtra("push_id")) {
                    String pushId = intent.getStringExtra("push_id");
                    new SendPushMessageStats(this, "c").execute(pushId);
                }
            }
        }

    }

    private void finishActivity() {
        // As the task root there is nothing to return to, so MainActivity is opened instead of
        // setting a result.
        if (isTaskRoot) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (initialSubscriptionStatus != show.getSubscribed()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("show", show);
            bundle.putInt("position", itemPosition);
            bundle.putInt("fragment_position", getFragmentPosition());
            setResult(RESULT_CODE, new Intent().putExtras(bundle));
        }
    }

    @Override
    public void finish() {
        // Every finish path, including back, home and invalid id, plays the same back transition.
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void loadBannerAd() {
        adLayout = (LinearLayout)findViewById(R.id.layout_ad_view_activity_episode);
        // adLayout starts empty; a native ad is added to it only once one loads.
        loadAdvanceNativeBannerAd();
    }

    private void loadAdvanceNativeBannerAd() {
        // The ad unit id string is passed as the initialisation value.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id_episode_activity));

        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // One loader asks for either format; whichever type is served goes to its own renderer,
        // and both render into adLayout.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.banner_ad_unit_id_episode_activity))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        showNativeAppInstallAd(adLayout, appInstallAd);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        showContentAd(adLayout, contentAd);
                    }
                })
                .withAdListener(new AdListener() {
                    // A failed load is ignored, so adLayout keeps no ad view.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void showContentAd(ViewGroup parent, NativeContentAd contentAd) {
        // Inflated without attaching (false), then appended to parent at the end once all views
        // are filled.
        NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.component_native_advance_banner_ad, parent, false);

        TextView headlineView = ((TextView) adView.findViewById(R.id.tv_ad_title));
        headlineView.setText(contentAd.getHeadline());
        adView.setHeadlineView(headlineView);

        TextView tvAdAdvertiser = ((TextView) adView.findViewById(R.id.tv_ad_advertiser));
        TextView tvAdBody = ((TextView) adView.findViewById(R.id.tv_ad_body));
        ImageView imgAdLogo = (ImageView)adView.findViewById(R.id.img_ad_logo);

        // When advertiser or body is null, the layout's own text stays, but the view is still
        // registered with the ad.
        String advertiser = (String) contentAd.getAdvertiser();
        if (advertiser != null) {
            tvAdAdvertiser.setText(advertiser);
        }
        adView.setAdvertiserView(tvAdAdvertiser);


        String adBody = (String) contentAd.getBody();
        if (adBody != null) {
            tvAdBody.setText(adBody);
        }
        adView.setBodyView(tvAdBody);

        NativeAd.Image imgLogo = null;
        if (contentAd.getImages() != null && contentAd.getImages().size() > 0) {
            imgLogo = contentAd.getImages().get(0);
        }

        // The logo view is registered only when the ad has at least one image; the first image is
        // used.
        if (imgLogo != null) {
            imgAdLogo.setImageDrawable(imgLogo.getDrawable());
            adView.setLogoView(imgAdLogo);
        }

        adView.setNativeAd(contentAd);
        parent.addView(adView);
    }

    private void showNativeAppInstallAd(ViewGroup parent, NativeAppInstallAd appInstallAd) {
        NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.component_native_advance_banner_ad, parent, false);

        String headLine = (String) appInstallAd.getHeadline();
        TextView headlineView = (TextView) adView.findViewById(R.id.tv_ad_title);
        headlineView.setText(headLine);
        adView.setHeadlineView(headlineView);

        // The call-to-action text goes into the view with the advertiser id, which this layout is
        // expected to provide as a Button.
        Button tvAdAdvertiser = (Button) adView.findViewById(R.id.tv_ad_advertiser);
        TextView tvAdBody = (TextView) adView.findViewById(R.id.tv_ad_body);
        ImageView imgAdLogo = (ImageView) adView.findViewById(R.id.img_ad_logo);

        String callToAction = (String) appInstallAd.getCallToAction();
        if (callToAction != null) {
            tvAdAdvertiser.setText(callToAction);
        }
        adView.setAdvertiserView(tvAdAdvertiser);


        String adBody = (String) appInstallAd.getBody();

        if (adBody != null) {
            tvAdBody.setText(adBody);
        }
        adView.setBodyView(tvAdBody);

        NativeAd.Image imgLogo = null;
        if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
            imgLogo = appInstallAd.getImages().get(0);
        }
        if (imgLogo != null) {
            imgAdLogo.setImageDrawable(imgLogo.getDrawable());
        }

        // Unlike the content ad, the logo view is registered even when no image was found.
        adView.setLogoView(imgAdLogo);

        adView.setNativeAd(appInstallAd);
        parent.addView(adView);
    }
}
