/*
 * Shows the search results for a query passed in the "query" extra and lets the user open a result
 * or start a new search. onCreate reads the query and starts GetSearchResults, which loads
 * matching items from the database on a background thread and then, on the UI thread, binds them
 * to the list and writes a results or no-results message. Tapping a row looks up whether the show
 * is ongoing and opens EpisodeListActivity with its id. Submitting a new query in the toolbar
 * search view starts a fresh instance of this activity, and onPause finishes the current one.
 * Every DAO call is wrapped in an openDatabase/closeDatabase pair on the shared DBManager.
 */
package lk.bhasha.rupa.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.adapters.MainListViewAdapter;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class SearchResultMainActivity extends AppCompatActivity {

    /**
     * Used as the analytics screen name on creation and as the category of the "Select show"
     * action.
     */
    public static String TAG = SearchResultMainActivity.class.getSimpleName();
    /**
     * Passed to MainListViewAdapter together with the application context when the results are
     * bound.
     */
    Activity mActivity;

    private SettRenderingEngine sett;
    private String query;
    /**
     * Written by the background task and read afterwards on the UI thread by onPostExecute and the
     * item click listener.
     */
    private ArrayList<FeedItem> searchResults;
    private MainListViewAdapter adapter;
    private Context mContext;

    //UI contents
    private ListView searchList;
    private TextViewPlus tvSearchMessage;
    private ProgressBar progressBarSearch;


    private DBManager dbManager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        searchList = (ListView) findViewById(R.id.resultListView);

        tvSearchMessage = (TextViewPlus) findViewById(R.id.tvSearchMessage);
        progressBarSearch = (ProgressBar) findViewById(R.id.progressBarSearch);

        dbManager = DBManager.initializeInstance(DBHelper.getInstance(this));
        //Store app context
        mActivity = this;
        mContext = this;

        AppHandler.GoogleAnalyticSendView(RoopaApplication.getInstance(), TAG);

        // Without extras, query stays null and that null is passed on to the task.
        Bundle intentBundle = getIntent().getExtras();

        if (intentBundle != null) {
            query = intentBundle.getString("query");
        }
        GetSearchResults getSearchResults = new GetSearchResults();
        getSearchResults.execute(query);
        // The task cannot reach onPostExecute before this assignment. onPostExecute is delivered
        // on the main thread, which is still running onCreate, so the engine exists by the time
        // the message is built.
        sett = new SettRenderingEngine(mContext);

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each result row is cast to Show because the click needs its program id and
                // English name.
                Show show = (Show) searchResults.get(i);
                String showId = show.getProgram_id();

                AppHandler.GoogleAnalyticSendAction(RoopaApplication.getInstance(),  TAG, "Select show", show.getName_en());
                Intent i_all_episodes = new Intent(getApplicationContext(), EpisodeListActivity.class);

                // The database is opened only for the isOngoing lookup and closed before the next
                // activity starts. The outcome becomes the "type" extra, "ongoing" or "ended".
                dbManager.openDatabase();
                boolean showStatus = ShowDAO.isOngoing(showId);
                if (showStatus == true) {
                    i_all_episodes.putExtra("type", "ongoing");
                }else {
                    i_all_episodes.putExtra("type", "ended");
                }

                dbManager.closeDatabase();

                i_all_episodes.putExtra("showId", showId);
                // The episode screen's result (a changed bookmark) goes to whoever opened this screen.
                i_all_episodes.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i_all_episodes);
            }
        });

        /**
         * Set custom action bar
         * Display activity title using correct language
         */

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {

            TextViewPlus t = (TextViewPlus) toolbar.findViewById(R.id.toolbar_title);
            // A selected language of "2" uses the English resource. Any other value takes the _si
            // resource and renders it through the Sett engine.
            if (AppHandler.getSelectedLanguage(this).equals("2")) {
                t.setText(getString(R.string.search_activity_title_en));
            } else {
                t.setText(sett.getSettString(getString(R.string.search_activity_title_si)));
            }

            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //Show back button in tool bar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that leaving this screen, including by starting a new search,
        // removes it from the back stack.
        finish();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem myActionMenuItem = menu.findItem(R.id.menu_search);
        // The search view comes from the menu_search action item in the menu inflated above.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        if (searchView != null) {
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // The widget stays expanded so the query field is shown at once.
            searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

        }

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clears the field and focus before the new search starts, so the keyboard does
                // not carry over.
                searchView.setQuery("", false);
                searchView.clearFocus();
                Intent intent = new Intent(getApplicationContext(), SearchResultMainActivity.class);
                // The submitted text goes through getSettString before it is stored. The results
                // message later shows this converted form.
                intent.putExtra("query", sett.getSettString(query));
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);

                // The forward transition is applied to the newly started search activity.
                overridePendingTransition(R.anim.activity_in,R.anim.activity_out);

                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen with the same back animation that
            // onBackPressed uses.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;

            default:
                rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    /**
     * Sends an app-view hit for screenName. It also wraps whatever default uncaught-exception
     * handler is current in an ExceptionReporter, so each call adds one more layer around the
     * previous handler.
     */
    public Tracker getTracker(String screenName) {
        //google Analytic
        RoopaApplication application = RoopaApplication.getInstance();
        Tracker t = application.getTracker(RoopaApplication.TrackerName.APP_TRACKER);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(t, Thread.getDefaultUncaughtExceptionHandler(), this);

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        return t;
    }

    /**
     * Runs the database search off the UI thread. The progress bar is shown before the work starts
     * and hidden once the list and message are set.
     */
    private class GetSearchResults extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarSearch.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {

            dbManager.openDatabase();

            // strings[0] is the query handed to execute in onCreate.
            searchResults = ShowDAO.getSearchResults(strings[0]);

            dbManager.closeDatabase();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new MainListViewAdapter(getApplicationContext(), searchResults, mActivity);
            searchList.setAdapter(adapter);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The language is read straight from the "applicationLanguage" preference, defaulting
            // to "1". A value of "2" picks English and anything else picks the Sett-rendered text.
            String languageType = sharedPref.getString("applicationLanguage", "1");

            // For query abc with results in English, the message is the results_for_en text
            // followed by 'abc'. In the other language it is 'abc' followed by the results_for_si
            // text, all passed through Sett.
            if (searchResults.isEmpty()) {
                if (languageType.equals("2")) {
                    tvSearchMessage.setText(mContext.getResources().getString(R.string.no_results_en));
                } else {
                    tvSearchMessage.setText(sett.getSettString(mContext.getResources().getString(R.string.no_results_si)));
                }
            } else {
                if (languageType.equals("2")) {
                    tvSearchMessage.setText(mContext.getResources().getString(R.string.results_for_en) + " '" + query + "'");
                } else {
                    tvSearchMessage.setText(sett.getSettString("'" + query + "' " + mContext.getResources().getString(R.string.results_for_si)));
                }
            }

            progressBarSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the back animation after the default back handling has finished the activity.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
