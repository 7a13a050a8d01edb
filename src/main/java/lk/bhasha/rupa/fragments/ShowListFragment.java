package lk.bhasha.rupa.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.ShowListActivity;
import lk.bhasha.rupa.adapters.MainViewAdapter;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.FeedItem;

/**
 *  This fragment shows the shows
 * belonging to the selected category.
 *
 * Use the {@link ShowListFragment#getInstance(String, int, int)}
 * factory method to
 * create an instance of this fragment.
 */
public class ShowListFragment extends Fragment {

    private static final String POSITION = "position";
    private static final String LOADING_ITEM_TYPE = "loading_item_type";
    /**
     * In mode 0, position 0 selects ongoing shows and any other position selects past shows.
     */
    private static final int ONGOING_SHOWS_FRAGMENT_POSITION = 0;
    private static final String CATEGORY_ID = "category_id";

    private int position;
    private int loadingItemType;

    private RecyclerView showList;
    private String categoryId;
    private MainViewAdapter adapter;
    private LinearLayoutManager layoutManager;

    public ShowListFragment() {
        // Required empty public constructor
    }

    private Activity mActivity;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId id of the selected category
     * @param pos 0 for ongoing shows, otherwise past shows (used when loadingItemType is 0)
     * @param loadingItemType this is type of item that will be loaded,(0- chosen by pos, 1- ongoing, 2- past shows)
     *
     * @return A new instance of fragment ShowListFragment.
     */
    public static ShowListFragment getInstance(
            String categoryId, int pos, int loadingItemType) {
        ShowListFragment fragment = new ShowListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID,categoryId);
        bundle.putInt(POSITION,pos);
        bundle.putInt(LOADING_ITEM_TYPE,loadingItemType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host set here must be a ShowListActivity for handleAdVisibility.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Without arguments, categoryId stays null, and the parse in getItemList then throws
            // NumberFormatException. The id must be a decimal integer string.
            categoryId = bundle.getString(CATEGORY_ID);
            position = bundle.getInt(POSITION);
            loadingItemType = bundle.getInt(LOADING_ITEM_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_list, container, false);

        initializeViews(view);

        // The list is read from the database synchronously while the view is created.
        adapter = new MainViewAdapter(mActivity,getItemList(categoryId,position));
        showList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rows are redrawn each time the fragment starts again, after the adapter exists.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Initialize the views in the layout for using in the event handling and other places in the code
     *
     * @param view
     */
    private void initializeViews(View view){
        showList = (RecyclerView)view.findViewById(R.id.recycler_show_list);
        layoutManager = new LinearLayoutManager(mActivity);
        showList.setLayoutManager(layoutManager);
        showList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleAdVisibility();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            this.handleAdVisibility();
        }
    }

    private ArrayList<FeedItem> getItemList(String categoryId,int position) {
        DBManager dbManager = DBManager.initializeInstance(DBHelper.getInstance(mActivity));
        dbManager.openDatabase();
        ArrayList<FeedItem> showList = null;
        // A loadingItemType other than 0, 1 or 2 leaves showList null, and the null is passed to
        // the adapter.
        switch (loadingItemType) {
            // ongoing or past shows, chosen by position
            case 0:
                if(position == ONGOING_SHOWS_FRAGMENT_POSITION) {
                    showList = ShowDAO.getOnGoingShowList(Integer.parseInt(categoryId));
                }else {
                    showList = ShowDAO.getPastShowList(Integer.parseInt(categoryId));
                }
                break;
            // ongoing shows only
            case 1:
                showList = ShowDAO.getOnGoingShowList(Integer.parseInt(categoryId));
                break;
            // past shows only
            case 2:
                showList = ShowDAO.getPastShowList(Integer.parseInt(categoryId));
                break;
        }
        dbManager.closeDatabase();
        return showList;
    }

    public MainViewAdapter getAdapter(){
        return adapter;
    }

    public void handleAdVisibility(){
        // layoutManager is null until initializeViews runs.
        if(layoutManager != null) {
            int totalItemCount = layoutManager.getItemCount();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();

            // The ad is hidden only when the last row is visible. With 8 rows, it is hidden once
            // position 7 is visible. With no rows, both sides are -1, so the ad is hidden.
            if (lastItemPosition == totalItemCount - 1) {
                ((ShowListActivity) mActivity).setAdVisibility(true);
            } else ((ShowListActivity) mActivity).setAdVisibility(false);
        }
    }
}
