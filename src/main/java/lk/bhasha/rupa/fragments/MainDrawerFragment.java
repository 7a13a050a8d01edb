/*
 * Builds the navigation drawer by reading category names from the database, appending fixed
 * feedback and settings rows, and showing the combined list through a MainDrawerAdapter in a
 * vertical RecyclerView. The activity captured in onAttach is used in onCreate to get the
 * DBHelper, and the resulting DBManager is used when the view is built, so the lifecycle order
 * attach, create, create view is relied on. The two added rows carry English and Sinhala titles
 * under the keys tab_title_en and tab_title_si.
 */
package lk.bhasha.rupa.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.adapters.MainDrawerAdapter;
import lk.bhasha.rupa.db.CategoryDAO;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;

/**
 * MainDrawerFragment lists the categories
 * followed by the feedback and settings entries.
 *
 */
public class MainDrawerFragment extends Fragment {

    private Activity mActivity;
    private DBManager dbManager;
    private RecyclerView recyclerView;

    /**
     * Factory method
     * @return a new instance
     */
    public static MainDrawerFragment newInstance(){
        return new MainDrawerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity must be set here, before onCreate passes it to DBHelper.getInstance.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mActivity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_drawer, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.drawer_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        MainDrawerAdapter adapter = new MainDrawerAdapter(mActivity,getDrawerItemData());
        recyclerView.setAdapter(adapter);
        return view;
    }

    private ArrayList<HashMap<String,String>> getDrawerItemData() {
        // The database stays open only for the category query and is closed before the list is
        // extended, since the two fixed rows come from string resources.
        dbManager.openDatabase();
        ArrayList<HashMap<String, String>> dataList = CategoryDAO.getCategoryNames();
        dbManager.closeDatabase();

        HashMap<String,String> itemFeedback = new HashMap<>();
        itemFeedback.put("tab_title_en",getString(R.string.feedback_title_en));
        itemFeedback.put("tab_title_si",getString(R.string.feedback_title_si));

        HashMap<String,String> itemSettings = new HashMap<>();
        itemSettings.put("tab_title_en",getString(R.string.action_settings_en));
        itemSettings.put("tab_title_si",getString(R.string.action_settings_si));
        // Appended after the categories, so feedback and settings are always the last two rows; if
        // the query returns an empty list, they are the only rows.
        dataList.add(itemFeedback);
        dataList.add(itemSettings);
        return dataList;
    }
}
