package lk.bhasha.rupa.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.adapters.MainViewAdapter;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.interfaces.IFragmentCommunicator;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.models.YesterdayShow;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.FeedListManager;
import lk.bhasha.rupa.util.GetLatestEpisodes;
import lk.bhasha.rupa.util.GetYesterdayPrograms;

/**
 * Fragment that will be used to populate the homepage, yesterday tele dramas tab and latest episodes tab
 * A new instance of this fragment can be created by calling HomeTabsFragment.getInstance(int index)
 * Index values are:
 * 0 - homepage
 * 1 - Latest episode tab
 * 2 - Yesterday tele dramas tab
 */


public class HomeTabsFragment extends Fragment implements IAsyncResponse,IFragmentCommunicator {

    //Fragment position stuff
    public static final String FRAGMENT_POSITION = "position";
    /**
     * These indexes are also the values stored under FRAGMENT_POSITION and passed to the async
     * tasks as position.
     */
    public static final int INDEX_MAIN_FEED_FRAGMENT = 0;
    public static final int INDEX_LATEST_EPISODES = 1;
    public static final int INDEX_YESTERDAY_TELE_DRAMAS = 2;

    public static final int SHOW_ERROR_MESSAGE = 202;
    public static final int NOTIFY_CHANGE_IN_MY_SHOW_SECTION = 203;
    /**
     * One handler is shared by every instance and created by the first onCreate. A no-argument
     * Handler runs on the creating thread, the main thread here.
     */
    public static Handler mainFeedHandler;
    public static final int HIDE_PROGRESS_BAR = 201;

    /**
     * Every instance made by getInstance, or restored with a recreated activity, is appended and
     * never removed. The handler looks up the homepage with get(0), so the homepage instance must
     * be created first, and the list must not be empty when those messages arrive.
     */
    public static ArrayList<HomeTabsFragment> frags;

    private RecyclerView feedList;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private Activity mActivity;
    /**
     * This is set in onActivityCreated and never reset. It differs from Fragment.isAdded(), which
     * the error-screen methods use.
     */
    private boolean isAdded;
    private MainViewAdapter adapter;
    private RelativeLayout parentView;
    private DBManager dbManager;
    private int position;
    private FeedListManager feedListManager;
    private ArrayList<FeedItem> yesterdayShowList;


    public HomeTabsFragment(){}

    /**This is the method to be used when creating a new instance of this fragment
     *
     * @param position
     * @return
     */
    public static HomeTabsFragment getInstance(int position){
        HomeTabsFragment frag = new HomeTabsFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_POSITION, position);
        frag.setArguments(args);

        //Add fragment reference to global arraylist
        if(frags == null){
            frags = new ArrayList<>();
        }
        frags.add(frag);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the host, so mActivity is set whichever one is called.
        mActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAdded = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate follows onAttach, so mActivity is already set here.
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mActivity));

        if(getArguments() != null){
            position = getArguments().getInt(FRAGMENT_POSITION);
            // The position must be read first, because it selects which cache file is loaded.
            readDataFromFile();
        }

        // A tab restored with its activity is not made by getInstance, so it is appended here.
        if(savedInstanceState != null){
            if(frags == null){
                frags = new ArrayList<>();
            }
            frags.add(this);
        }


        //Initialize handler for exchange messages among threads
        if(mainFeedHandler == null){
            mainFeedHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case HIDE_PROGRESS_BAR:
                            if(frags != null && frags.get(INDEX_MAIN_FEED_FRAGMENT) != null){
                                frags.get(INDEX_MAIN_FEED_FRAGMENT).hideProgressBar();
                            }
                            break;

                        case NOTIFY_CHANGE_IN_MY_SHOW_SECTION:
                            // msg.obj is the show id and msg.arg1 the operation: 1 adds the show,
                            // any other value removes it.
                            setNotifyChangeInMyShowSection((String)msg.obj,msg.arg1);
                            break;

                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_tabs, container, false);

        initializeViews(view);


        /**
         *In just one fragment we are trying to handle both features of
         * having a different homepage and using the same layout but having 2 seperate tabs for
         * Yesterday tele dramas and Latest Episodes
         */

        switch (position){
            case INDEX_MAIN_FEED_FRAGMENT:
                dbManager.openDatabase();
                // With subscribed shows, the progress bar is hidden at once. Otherwise it stays
                // visible until something hides it, such as a HIDE_PROGRESS_BAR message.
                if(ShowDAO.hasSubscribedShows()) {
                    progressBar.setVisibility(View.GONE);
                }
                dbManager.closeDatabase();

                feedListManager = new FeedListManager(mActivity);
                // The feed's own list is this tab's list, so communicator can tell an empty feed.
                yesterdayShowList = feedListManager.getFeedListAdapter().getFeedItems();
                feedList.setAdapter(feedListManager.getFeedListAdapter());
                feedListManager.createFeedList();
                break;

            //Same feature has to be added to both yesterday tele dramas, and request to be downloaded.
            case INDEX_LATEST_EPISODES:
            case INDEX_YESTERDAY_TELE_DRAMAS:
                // The cached list from file is shown first, then the download refreshes it.
                if(yesterdayShowList != null) {
                    setDataToAdapter();
                    progressBar.setVisibility(View.GONE);
                }

                //Async thread to handle network communication.
                if(position == INDEX_YESTERDAY_TELE_DRAMAS) {
                    this.downloadYesterdayPrograms();
                }else{
                    this.downloadLatestEpisodes();
                }
                break;
        }

        return view;
    }

    private void readDataFromFile(){
        if(position == INDEX_YESTERDAY_TELE_DRAMAS){
            try {
                // This cast only catches an object that is not an ArrayList. The element types are
                // not checked.
                yesterdayShowList = (ArrayList<FeedItem>)AppHandler.readFromFile(mActivity, "yesterday_tele_dramas");
            } catch (ClassCastException ex){
                ex.printStackTrace();
            }
        }else if(position == INDEX_LATEST_EPISODES){
            yesterdayShowList = (ArrayList<FeedItem>)AppHandler.readFromFile(mActivity, "latest_episode");
        }
    }

    private void downloadYesterdayPrograms(){
        if(AppHandler.isNetworkAvailable(mActivity)) {

            String showType;
            // The show type sent with the request is "1" on the yesterday tab and "2" from any
            // other position.
            if(position == INDEX_YESTERDAY_TELE_DRAMAS){
                showType = "1";
            }else{
                showType = "2";
            }

            GetYesterdayPrograms yesterdayProgramsAsync = new GetYesterdayPrograms(mActivity, showType, position);
            yesterdayProgramsAsync.setAsyncResponse(this);
            yesterdayProgramsAsync.execute();
        }else {
            // When offline, the error screen appears only if there is no cached data to show.
            if(yesterdayShowList == null || yesterdayShowList.size() == 0) {
                showMessageInYesterdayPrograms(getString(R.string.msg_no_connection));
            }
        }
    }

    private void downloadLatestEpisodes(){
        if(AppHandler.isNetworkAvailable(mActivity)) {

            GetLatestEpisodes latestEpisodesAsync = new GetLatestEpisodes(mActivity, position);
            latestEpisodesAsync.setAsyncResponse(this);
            latestEpisodesAsync.execute();
        }else {
            if(yesterdayShowList == null || yesterdayShowList.size() == 0) {
                showMessageInLatestEpisodes(getString(R.string.msg_no_connection));
            }
        }
    }

    /**
     * IPC message received for hiding the progress bar in the view.
     */
    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Initialize the views in the layout for using in the event handling and other places in the code
     *
     * @param view
     */
    private void initializeViews(View view){

        parentView = (RelativeLayout)view.findViewById(R.id.homemain);
        feedList = (RecyclerView)view.findViewById(R.id.recycler_list);

        layoutManager = new LinearLayoutManager(mActivity);

        feedList.setLayoutManager(layoutManager);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBarForHomeTab);
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleAdVisibility();
            }
        });
    }

    public void handleAdVisibility(){
        int totalItemCount = layoutManager.getItemCount();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();

        // The ad is hidden only when the last row is visible. With 10 rows, it is hidden when
        // position 9 is visible. With no rows, both sides are -1 (NO_POSITION), so the ad is
        // hidden. The host must be a MainActivity.
        if( lastItemPosition == totalItemCount-1)
        {
            ((MainActivity)mActivity).setAdVisibility(true);
        }
        else ((MainActivity)mActivity).setAdVisibility(false);
    }

    /**
     * This sets up the data to the adapter and set it up to the feed list
     */
    private void setDataToAdapter(){

        if(adapter == null){
            adapter = new MainViewAdapter(mActivity, yesterdayShowList, position);
            feedList.setAdapter(adapter);
        }else{
            // Clearing the pool means no pooled view holder from the old data is reused.
            feedList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
            // A view made again for this instance has a new list without the adapter.
            if(feedList.getAdapter() != adapter){
                feedList.setAdapter(adapter);
            }
        }
    }

    /**
     * Adds the show to or removes it from the "My shows" section of the main feed
     * @param showID attribute of the show
     * @param operationType 1 to add the show, anything else to remove it
     */
    private void setNotifyChangeInMyShowSection(String showID, int operationType){

        // This runs on whichever instance created the shared handler, but it always edits the
        // homepage's feedListManager.
        if(frags != null && frags.get(INDEX_MAIN_FEED_FRAGMENT) != null){
            dbManager.openDatabase();
            Show show = ShowDAO.getShowByShowID(showID);
            dbManager.closeDatabase();

            // 3 is the "My shows" section of the feed list
            if(operationType == 1) {
                frags.get(INDEX_MAIN_FEED_FRAGMENT).feedListManager.insertFeedItem(3, show);
            }else{
                frags.get(INDEX_MAIN_FEED_FRAGMENT).feedListManager.removeItemFromFeedList(3, show);
            }
        }
    }


    /**
     * This is called from the async task implemented for handling network communication.
     *
     * This is the callback that happens after the async task has downloaded a list of shows as a JsonString.
     *
     *
     * @param msg - this contains data. msg[0] is a list of FeedItems and msg[1] is null when successful and
     *            when not msg[0] is a null value and the msg[1] is an error message.
     */
    @Override
    public void onProcessFinished(Message msg) {
        // The progress bar is hidden on both success and failure.
        progressBar.setVisibility(View.GONE);

        Object[] asyncResult = (Object[])msg.obj;

        // asyncResult[0] is the downloaded list or null, and asyncResult[1] is the error message
        // or null.
        ArrayList<FeedItem> feedList = (ArrayList<FeedItem>)asyncResult[0];
        if(feedList != null && feedList.size() > 0) {
            if(yesterdayShowList == null){
                yesterdayShowList = new ArrayList<>();
            }else{
                // Clearing keeps the same list object that was passed to the adapter, rather than
                // replacing it.
                yesterdayShowList.clear();
            }

            yesterdayShowList.addAll(feedList);

            setDataToAdapter();

            // The subscription lookup reads the database off the main thread and marks items in
            // place. The redraw is then posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setSubscribedShows();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } else{
            // On failure, cached rows stay on screen. The error screen appears only when there is
            // nothing to show.
            if(yesterdayShowList == null || yesterdayShowList.size() == 0) {
                String errorMessage = (String)asyncResult[1];
                if(errorMessage == null){
                    errorMessage = getString(R.string.msg_unexpected_error);
                }
                if(msg.arg1 == INDEX_YESTERDAY_TELE_DRAMAS) {
                    showMessageInYesterdayPrograms(errorMessage);
                }else{
                    showMessageInLatestEpisodes(errorMessage);
                }
            }
        }
    }

    /**
     * This is the view that gets displayed when you have no data to show in this screen
     * Usually happens if you have no internet connection.
     *
     * @param errorMessage - message to be displayed
     */
    private void showMessageInYesterdayPrograms(String errorMessage){

        // getString needs an attached fragment, so everything is skipped once it is detached.
        if(isAdded()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The retry removes the message view before downloading again, so only one
                    // message view is present at a time.
                    int index = parentView.indexOfChild(parentView.findViewById(R.id.layout_parent_component_message));
                    parentView.removeViewAt(index);
                    downloadYesterdayPrograms();
                }
            };
            AppHandler.showMessageForEmptyScreen(mActivity, parentView, R.drawable.icon_no_internet, errorMessage, getString(R.string.btn_try_again), listener, false);
        }
    }

    /**
     * This is the view that gets displayed when have zero shows to show as "My show"
     *
     * @param errorMessage - error message to be displayed
     */
    private void showMessageInSelectedShows(String errorMessage){

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                int index = parentView.indexOfChild(parentView.findViewById(R.id.layout_parent_component_message));
                parentView.removeViewAt(index);
                // The retry asks the homepage feed manager to fetch its data again.
                feedListManager.getJsonString();
            }
        };
        AppHandler.showMessageForEmptyScreen(mActivity, parentView, R.drawable.icon_no_internet, errorMessage, getString(R.string.btn_try_again), listener, false);
    }

    private void showMessageInLatestEpisodes(String errorMessage){
        if(isAdded()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    int index = parentView.indexOfChild(parentView.findViewById(R.id.layout_parent_component_message));
                    parentView.removeViewAt(index);
                    downloadLatestEpisodes();
                }
            };
            AppHandler.showMessageForEmptyScreen(mActivity, parentView, R.drawable.icon_no_internet, errorMessage, getString(R.string.btn_try_again), listener, false);
        }
    }

    /**
     * This interface overridden method is used as a handler for exchanging messages between the fragments.
     *
     * @param msg - msg.what selects the action; for SHOW_ERROR_MESSAGE msg.obj is the error message to display.
     */
    @Override
    public void communicator(Message msg) {

        switch (msg.what){
            case SHOW_ERROR_MESSAGE:
                // Fragment.isAdded(): an offline feed reports from onCreateView, before onActivityCreated.
                if(isAdded()) {
                    String errorMessage = (String) msg.obj;
                    // The message screen appears only for a loaded but empty list. A null list
                    // falls through to a toast.
                    if (yesterdayShowList != null && yesterdayShowList.size() == 0) {
                        showMessageInSelectedShows(errorMessage);
                    } else {
                        AppHandler.showToast(mActivity, errorMessage);
                    }
                }
                break;
        }
    }

    /**
     * This updates the first row whose show has this program id and redraws only that row. Every
     * row checked before the match must be a YesterdayShow, or the cast throws.
     */
    public void notifyAdapter(String id,int Status){

        int index = -1;

        for(int i=0; i<yesterdayShowList.size(); i++){
            YesterdayShow yesterdayShow = (YesterdayShow)yesterdayShowList.get(i);

            if(yesterdayShow.getShow().getProgram_id().equals(id)){
                yesterdayShow.getShow().setSubscribed(Status);
                index = i;
                break;
            }
        }

        if(index != -1) {
            adapter.notifyItemChanged(index);
        }
    }

    /** This method gets the ids of shows subscribed and set the subscribed attribute of the show
     * to true in the fragment
     *
     */
    private void setSubscribedShows(){
        dbManager.openDatabase();
        ArrayList<FeedItem> myShowList = ShowDAO.getSubscribedShows();
        dbManager.closeDatabase();

        // Matching rows are set to subscribed (1). Nothing here clears the flag. Every subscribed
        // item must be a Show for the cast to hold.
        if(myShowList.size() > 0){
            for(FeedItem item: myShowList){
                for(int i =0; i<yesterdayShowList.size();i++){
                    if(yesterdayShowList.get(i) instanceof YesterdayShow){
                        YesterdayShow yesterdayShow = (YesterdayShow)yesterdayShowList.get(i);
                        if(yesterdayShow.getShow().getProgram_id().equals(((Show) item).getProgram_id())){
                            yesterdayShow.getShow().setSubscribed(1);
                        }
                    }
                }
            }
        }
    }
}
