/*
 * Lists the shows of one category, given by the "categoryId" extra, under a collapsing toolbar
 * with a banner slide show and a shared native ad. onCreate runs its steps in a fixed order:
 * initializeViews binds the views the later steps use, and enableTabVisibility sets loadItemType
 * before setAdapterToViewPager passes it to the PagerAdapter. The ongoing and ended tabs appear
 * only when the category has both kinds of show. A main-thread Handler advances the slide show
 * every 4500 ms between onStart and onStop. A 502 result from a launched episode screen updates
 * the subscribe state of the matching row in the current fragment.
 */
package lk.bhasha.rupa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.adapters.PagerAdapter;
import lk.bhasha.rupa.adapters.SlideShowAdapter;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.CategoryDAO;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.fragments.ShowListFragment;
import lk.bhasha.rupa.models.Category;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.views.CustomTabLayout;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;

public class ShowListActivity extends AppCompatActivity {

    /**
     * onActivityResult acts only on results that carry this request code together with result code
     * 502.
     */
    public static final int OPEN_EPISODE_ACTIVITY_REQUEST = 101;

    private ViewPager slidingImageViewPager;
    private ViewPager mainViewPager;
    private CustomTabLayout tabLayout;
    private LinearLayout adLayout;
    /**
     * Created when the activity is constructed on the main thread, so timerRunnable always runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    //Slide show sliding delay in milli seconds
    private static final int mSlideDelay = 4500;
    private PagerAdapter pagerAdapter;
    private SlideShowAdapter slideShowAdapter;
    /**
     * Stays 0 when the category has both ongoing and past shows, or neither. enableTabVisibility
     * sets it to 1 for ongoing-only and to 2 for past-only.
     */
    private int loadItemType = 0;
    private AdRequest mNativeAdRequest;
    private NativeExpressAdView mNativeAdView;

    /**
     * Re-posts itself after every advance, so it loops until onStop removes it from the handler.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            AppHandler.next(slideShowAdapter, slidingImageViewPager);
            handler.postDelayed(this, mSlideDelay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);

        // Without a categoryId extra none of the views, adapters or ad fields are set up.
        if (getIntent().hasExtra("categoryId")) {
            String categoryId = getIntent().getStringExtra("categoryId");
            Category category = getCategory(categoryId);
            initializeViews(category);
            loadBannerAd();
            startSlideShow(categoryId);
            boolean enableTabVisibility = enableTabVisibility(categoryId);
            setAdapterToViewPager(categoryId,enableTabVisibility);
            handleTabLayoutVisibility(enableTabVisibility);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // post runs the first advance immediately, then every 4500 ms. A visit lasting 10 seconds
        // therefore advances three times, at 0, 4.5 and 9 seconds.
        handler.post(timerRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Requests a fresh ad on the shared ad view, if the application holds one, before
                // the activity closes. onBackPressed does the same.
                if (mNativeAdView != null) {
                    mNativeAdView.loadAd(mNativeAdRequest);
                }
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;

            default:
                rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    @Override
    public void onBackPressed() {
        if (mNativeAdView != null) {
            mNativeAdView.loadAd(mNativeAdRequest);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Handle activity results
     *
     * @param requestCode an int request from launched activity
     * @param resultCode  an int result from closed activity
     * @param data        intent with data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EpisodeListActivity.RESULT_CODE is returned when a show was subscribed
        if (requestCode == OPEN_EPISODE_ACTIVITY_REQUEST && resultCode == EpisodeListActivity.RESULT_CODE) {

            // The extras give the tab fragment index (0 or 1) and the row position that was
            // clicked.
            if (data.getExtras() != null) {

                Bundle bundle = data.getExtras();

                /**
                 * Get fragment index (0 or 1)
                 * Get clicked from item position
                 */
                int fragItemIndex = bundle.getInt("fragment_position");
                int itemPosition = bundle.getInt("position");

                // The fragment's adapter must still hold the same list, so that itemPosition
                // points at the show that was subscribed.
                ShowListFragment fragment = (ShowListFragment) pagerAdapter.getFragment(fragItemIndex);
                Show s = (Show) fragment.getAdapter().getFeedItems().get(itemPosition);

                fragment.getAdapter().handleSubscribeShow(s, itemPosition);

            }
        }

    }

    /**
     * Initialize all activity UI elements
     *
     * @param category an instance of category
     */
    private void initializeViews(Category category) {
        tabLayout = (CustomTabLayout) findViewById(R.id.tab_layout_show_list);
        slidingImageViewPager = (ViewPager) findViewById(R.id.sliding_image_view_pager_show_list);
        mainViewPager = (ViewPager) findViewById(R.id.main_view_pager_show_list);
        adLayout = (LinearLayout) findViewById(R.id.layout_ad_view_activity_show_list);

        initializeToolbar(category);
    }

    /**
     * Initialize toolbar custom font and back button option
     *
     * @param category an instance of category
     */
    private void initializeToolbar(Category category) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_show_list);
        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_tool_bar_layout_show_list);

        if (collapsingToolbarLayout != null) {
            // The same custom font is used for the expanded and the collapsed title, so the title
            // keeps its look while collapsing.
            collapsingToolbarLayout.setExpandedTitleTypeface(SettUtil.getCustomFont(this));
            collapsingToolbarLayout.setCollapsedTitleTypeface(SettUtil.getCustomFont(this));
            SettRenderingEngine sett = new SettRenderingEngine(this);
            String title = getToolbarTitle(category);
            // The title is the language-specific category name rendered through the Sett engine.
            collapsingToolbarLayout.setTitle(sett.getSettString(title));
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            //Display up button in tool bar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

    }

    /**
     * Get category using database
     *
     * @param categoryId a string type category id
     * @return an instance of category
     */
    private Category getCategory(String categoryId) {
        Category category;
        // Opens the database only for this single lookup and closes it before returning.
        DBManager dbManager = DBManager.initializeInstance(DBHelper.getInstance(this));
        dbManager.openDatabase();
        category = CategoryDAO.getCategoryById(categoryId);
        dbManager.closeDatabase();
        return category;
    }

    /**
     * Get toolbar title by checking selected language and,
     * set specific language title to toolbar
     *
     * @param category an instance of category
     * @return a string type toolbar title
     */
    private String getToolbarTitle(Category category) {
        // Language "2" selects the English category name. Any other value selects the Sinhala
        // name.
        return AppHandler.getSelectedLanguage(this).equals("2")
                ? category.getCategoryNameEn()
                : category.getCategoryNameSi();
    }

    /**
     * Set adapter to main view pager
     *
     * @param categoryId         a string type category id
     * @param enablePastShowTab boolean type to enable tab
     */
    private void setAdapterToViewPager(String categoryId,boolean enablePastShowTab) {
        // loadItemType must already have been set by enableTabVisibility, because it is copied
        // into the adapter here.
        pagerAdapter = new PagerAdapter(
                getSupportFragmentManager(),
                getTabTitles(enablePastShowTab),
                0,
                categoryId,
                loadItemType);
        mainViewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_primary));
        // The tabs are built from the adapter's titles, one tab per title returned by
        // getTabTitles.
        tabLayout.setupWithViewPager(mainViewPager);
    }

    /**
     * To get tab titles
     *
     * @param enableTabVisibility a boolean value to check the tab visible or not
     * @return an array list of string tab titles
     */
    private ArrayList<String> getTabTitles(boolean enableTabVisibility) {
        ArrayList<String> tabTitles = new ArrayList<>();

        // When tabs are hidden, a single empty title gives a one-page pager for whichever type
        // loadItemType selected.
        if (!enableTabVisibility) {
            tabTitles.add("");
        } else {

            // Two titles, ongoing first and ended second, give two pages. Their order matches the
            // fragment index 0 or 1 read in onActivityResult.
            if (AppHandler.getSelectedLanguage(this).equals("2")) {
                tabTitles.add(getString(R.string.tab_title_ongoing_shows_en));
                tabTitles.add(getString(R.string.tab_title_ended_shows_en));
            } else {
                SettRenderingEngine sett = new SettRenderingEngine(this);
                tabTitles.add(sett.getSettString(getString(R.string.tab_title_ongoing_shows_si)));
                tabTitles.add(sett.getSettString(getString(R.string.tab_title_ended_shows_si)));
            }

        }
        return tabTitles;
    }


    /**
     * Start to slide show
     *
     * @param categoryId a string type category id
     */
    private void startSlideShow(String categoryId) {
        DBManager dbManager = DBManager.initializeInstance(DBHelper.getInstance(this));
        dbManager.openDatabase();
        // Get the category's banner images in random order

        ArrayList<Show> shows = ShowDAO.getBannerImagesInRandomOrder(
                Integer.parseInt(categoryId));

        dbManager.closeDatabase();

        // When the category has no banner shows, no adapter is set and slideShowAdapter stays
        // null.
        if(shows.size() > 0) {
            slideShowAdapter = new SlideShowAdapter(this, shows);
            // The pager height is set from the number of banner shows before the adapter is
            // attached.
            AppHandler.setHeightToSlideShowAdapter(this, shows.size(), slidingImageViewPager);
            slidingImageViewPager.setAdapter(slideShowAdapter);
        }

    }

    /**
     * To handle tab layout visibility
     *
     * @param enableTabVisibility boolean value to know the visibility
     */
    private void handleTabLayoutVisibility(boolean enableTabVisibility) {
        // Only ever hides the tab layout. A visible layout is left as the XML defines it.
        if (!enableTabVisibility) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * To enable tab visibility
     *
     * @param categoryId category id as string. Use to do condition base query to check is show available or not
     * @return a boolean value is show available or not
     */
    private boolean enableTabVisibility(String categoryId) {
        boolean enableTabVisibility = true;

        DBManager dbManager = DBManager.initializeInstance(DBHelper.getInstance(this));
        dbManager.openDatabase();

        // Ongoing-only gives false with type 1, and past-only gives false with type 2. When both
        // or neither kind exists, the method returns true and type stays 0. Each branch may query
        // ShowDAO up to four times while the database is open.
        if (ShowDAO.isOngoingShowAvailable(categoryId) && !ShowDAO.isPastShowAvailable(categoryId)) {
            enableTabVisibility = false;
            loadItemType = 1;
        } else if (!ShowDAO.isOngoingShowAvailable(categoryId) && ShowDAO.isPastShowAvailable(categoryId)) {
            enableTabVisibility = false;
            loadItemType = 2;
        }

        dbManager.closeDatabase();
        return enableTabVisibility;
    }



    /**
     * Load Google Ad to Activity
     */
    private void loadBannerAd() {

        // The ad view and request are held by the application, so each visit reuses the same view
        // instead of creating a new one.
        mNativeAdView = ((RoopaApplication) getApplication()).getmAdBannerShowListActivity();
        mNativeAdRequest = ((RoopaApplication) getApplication()).getmAdRequestBannerInShowListActivity();

        if (mNativeAdView != null) {
            ViewParent vp = mNativeAdView.getParent();

            // The shared view may still be attached to a layout from an earlier visit. It is
            // detached first because addView throws IllegalStateException for a child that already
            // has a parent.
            if (vp instanceof ViewManager) {
                ViewManager vm = (ViewManager) vp;
                vm.removeView(mNativeAdView);
            }
            // Google ad added layout tag as boolean
            // To manage ads streaming properly
            if (!(boolean) mNativeAdView.getTag()) {
                mNativeAdView.loadAd(mNativeAdRequest);
            }

            adLayout.addView(mNativeAdView);

        }

    }

    /**
     * To set ad visibility
     *
     * @param hide true hides the ad, false shows it
     */
    public void setAdVisibility(boolean hide) {
        if (hide) {
            // GONE also frees the space the ad layout took up, unlike INVISIBLE.
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }
    }


}
