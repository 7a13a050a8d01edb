/*
 * The main screen: a collapsing toolbar with the slide show of popular covers and the search box,
 * the Home, Latest episodes and Yesterday's tele-dramas tabs, the category drawer, the main native
 * ad and the support button. Other parts reach it through the static mainActivityHandler (600
 * reloads the slide show, 601 closes the drawer). An episode screen opened with request code 602
 * hands a changed bookmark back through onActivityResult.
 */
package lk.bhasha.rupa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.adapters.PagerAdapter;
import lk.bhasha.rupa.adapters.SlideShowAdapter;
import lk.bhasha.rupa.configs.ImageConfigs;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.PopularImagesDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.fragments.HomeTabsFragment;
import lk.bhasha.rupa.fragments.MainDrawerFragment;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.GetIconForFab;
import lk.bhasha.rupa.views.CustomTabLayout;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;

public class MainActivity extends AppCompatActivity implements IAsyncResponse {
    private static final String TAG = MainActivity.class.getSimpleName();

    public static final int RELOAD_SLIDE_SHOW = 600;
    public static final int CLOSE_DRAWER = 601;
    /**
     * Request code of episode screens opened from this screen. A 502 result carries the show
     * whose bookmark changed there.
     */
    public static final int OPEN_EPISODE_ACTIVITY_REQUEST = 602;
    public static final int GET_ICON_FOR_FAB = 603;

    /**
     * Static so FeedListManager and the drawer adapter can post to it. Every onCreate replaces it,
     * so it targets the newest instance.
     */
    public static Handler mainActivityHandler;

    private DrawerLayout drawerLayout;
    private ViewPager slidingImageViewPager;
    private ViewPager mainViewPager;
    private CustomTabLayout tabLayout;
    private LinearLayout adLayout;
    private FloatingActionButton fabSupport;
    private PagerAdapter pagerAdapter;
    private SlideShowAdapter slideShowAdapter;
    private SettRenderingEngine sett;
    private ImageLoader imageLoader;
    private DBManager dbManager;
    /**
     * Created when the activity is constructed on the main thread, so timerRunnable always runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    //Slide show sliding delay in milli seconds
    private static final int mSlideDelay = 4500;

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
        // HomeTabsFragment appends every new or restored tab to frags; restored tabs are made in
        // super.onCreate. Starting again from null makes indexes 0..2 this screen's Home, Latest
        // episodes and Yesterday's tele-dramas tabs.
        HomeTabsFragment.frags = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sett = new SettRenderingEngine(this);
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(this));
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageConfigs.getGlobalConfig(this));
        AppHandler.GoogleAnalyticSendView(RoopaApplication.getInstance(), TAG);

        mainActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case RELOAD_SLIDE_SHOW:
                        startSlideShow();
                        break;
                    case CLOSE_DRAWER:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    default:
                        break;
                }
            }
        };

        initializeViews(savedInstanceState);
        loadNativeAd();
        startSlideShow();
        setAdapterToViewPager();
        loadIconForFab();
        // Only on the first creation, so a recreated screen does not open the show again.
        if (savedInstanceState == null) {
            openSharedShow(getIntent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(timerRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    Intent intent = new Intent(MainActivity.this, SearchResultMainActivity.class);
                    intent.putExtra("query", sett.getSettString(query));
                    // A bookmark changed on an episode screen opened from the results comes back here.
                    startActivityForResult(intent, OPEN_EPISODE_ACTIVITY_REQUEST);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Result code 502 comes back when the bookmark of the show was changed on the episode screen.
     * That screen changed only its own copy, so the database is toggled here and the My Shows
     * section of the home tab is told the new state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OPEN_EPISODE_ACTIVITY_REQUEST && resultCode == EpisodeListActivity.RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                Show show = (Show) data.getExtras().getSerializable("show");

                dbManager.openDatabase();
                int status = ShowDAO.subscribeShow(Integer.parseInt(show.getProgram_id()));
                dbManager.closeDatabase();

                // -1: the show is not in the database, so nothing changed.
                if (status != -1 && HomeTabsFragment.mainFeedHandler != null) {
                    Message message = new Message();
                    message.what = HomeTabsFragment.NOTIFY_CHANGE_IN_MY_SHOW_SECTION;
                    message.obj = show.getProgram_id();
                    message.arg1 = status;
                    HomeTabsFragment.mainFeedHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * GetIconForFab answers with 603: msg.obj is the icon URL, null when none came.
     */
    @Override
    public void onProcessFinished(Message msg) {
        switch (msg.what) {
            case GET_ICON_FOR_FAB:
                if (msg.obj != null) {
                    imageLoader.displayImage((String) msg.obj, fabSupport);
                }
                break;
            default:
                break;
        }
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * To set ad visibility
     *
     * @param hide true hides the ad, false shows it
     */
    public void setAdVisibility(boolean hide) {
        if (hide) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initialize all activity UI elements
     */
    private void initializeViews(Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        tabLayout = (CustomTabLayout) findViewById(R.id.tab_layout_main);
        slidingImageViewPager = (ViewPager) findViewById(R.id.sliding_image_view_pager_main);
        mainViewPager = (ViewPager) findViewById(R.id.main_view_pager_main);
        adLayout = (LinearLayout) findViewById(R.id.layout_ad_view_activity_main);
        fabSupport = (FloatingActionButton) findViewById(R.id.fab_support_main);
        fabSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SupportActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_tool_bar_layout_main);
        collapsingToolbarLayout.setExpandedTitleTypeface(SettUtil.getCustomFont(this));
        collapsingToolbarLayout.setCollapsedTitleTypeface(SettUtil.getCustomFont(this));
        collapsingToolbarLayout.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // A restored activity gets the drawer fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_drawer_main, MainDrawerFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Set the home tabs adapter to main view pager
     */
    private void setAdapterToViewPager() {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), getTabTitles(), 1);
        // All three tabs are created at once, in index order, and kept while this screen lives.
        mainViewPager.setOffscreenPageLimit(2);
        mainViewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_primary));
        tabLayout.setupWithViewPager(mainViewPager);
    }

    /**
     * To get tab titles in the selected language, in HomeTabsFragment index order
     *
     * @return an array list of string tab titles
     */
    private ArrayList<String> getTabTitles() {
        ArrayList<String> tabTitles = new ArrayList<>();
        if (AppHandler.getSelectedLanguage(this).equals("2")) {
            tabTitles.add(getString(R.string.tab_title_home_en));
            tabTitles.add(getString(R.string.tab_title_latest_episodes_en));
            tabTitles.add(getString(R.string.tab_title_yesterday_tele_dramas_en));
        } else {
            tabTitles.add(sett.getSettString(getString(R.string.tab_title_home_si)));
            tabTitles.add(sett.getSettString(getString(R.string.tab_title_latest_episodes_si)));
            tabTitles.add(sett.getSettString(getString(R.string.tab_title_yesterday_tele_dramas_si)));
        }
        return tabTitles;
    }

    /**
     * Start the slide show of the popular show covers saved by the home feed
     */
    private void startSlideShow() {
        dbManager.openDatabase();
        ArrayList<Show> shows = PopularImagesDAO.getPopularImages();
        dbManager.closeDatabase();

        // Without saved covers no adapter is set and slideShowAdapter stays as it was.
        if (shows.size() > 0) {
            slideShowAdapter = new SlideShowAdapter(this, shows);
            AppHandler.setHeightToSlideShowAdapter(this, shows.size(), slidingImageViewPager);
            slidingImageViewPager.setAdapter(slideShowAdapter);
        }
    }

    /**
     * Shows the native ad RoopaApplication loaded for this screen, if one has arrived.
     */
    private void loadNativeAd() {
        RoopaApplication roopaApplication = (RoopaApplication) getApplication();
        if (roopaApplication.getNativeContentAdMainActivity() != null) {
            AppHandler.showContentAd(adLayout, roopaApplication.getNativeContentAdMainActivity());
        } else if (roopaApplication.getNativeAppInstallAdMainActivity() != null) {
            AppHandler.showNativeAppInstallAd(adLayout, roopaApplication.getNativeAppInstallAdMainActivity());
        }
    }

    private void loadIconForFab() {
        GetIconForFab getIconForFab = new GetIconForFab(GET_ICON_FOR_FAB);
        getIconForFab.setAsyncResponse(this);
        getIconForFab.execute();
    }

    /**
     * A "showId" extra (a roopa: link opened by SplashActivity) opens the episode list of that
     * show over this screen.
     */
    private void openSharedShow(Intent intent) {
        if (intent.hasExtra("showId")) {
            Intent episodeIntent = new Intent(this, EpisodeListActivity.class);
            episodeIntent.putExtra("showId", intent.getStringExtra("showId"));
            startActivityForResult(episodeIntent, OPEN_EPISODE_ACTIVITY_REQUEST);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }
}
