/*
 * Feeds the navigation drawer's RecyclerView with rows built from title maps, each with an icon
 * chosen by position and a click handler that the adapter itself supplies. A click closes the
 * drawer through MainActivity's handler. It then opens a feedback dialog, opens settings, or
 * starts ShowListActivity with the category id at the same index. Category ids come from the local
 * database. If none are stored and the network is up, the constructor starts an async download and
 * reloads the ids when onProcessFinished reports the matching message code.
 */
package lk.bhasha.rupa.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.activities.ShowListActivity;
import lk.bhasha.rupa.db.CategoryDAO;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.FeedBackAlertDialog;
import lk.bhasha.rupa.util.SaveCategoriesToDB;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class MainDrawerAdapter extends RecyclerView.Adapter implements View.OnClickListener, IAsyncResponse {
    /**
     * Message code that onProcessFinished reacts to by reloading the category ids; any other code
     * is ignored.
     */
    public static final int GET_CATEGORY_ID_FROM_DB = 100;
    /**
     * Fixed drawer positions that onClick handles instead of opening a category: row 8 opens
     * settings and row 7 opens the request-show feedback dialog.
     */
    private static final int OPEN_SETTINGS_ITEM_POSITION = 8;
    private static final int REQUEST_SHOW_ITEM_POSITION = 7;

    private Context mContext;

    private SettRenderingEngine sett;
    private ArrayList<HashMap<String, String>> drawerItems;
    private ArrayList<Integer> resourceIdArray;
    private String languageType;
    /**
     * Category ids in drawer order; openShowListActivity indexes this list with the clicked row
     * position, so row n opens the nth stored id.
     */
    private ArrayList<String> categoryIds;

    public MainDrawerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.mContext = context;
        this.drawerItems = items;
        this.sett = new SettRenderingEngine(mContext);
        this.resourceIdArray = getIcons();
        this.languageType = AppHandler.getSelectedLanguage(mContext);
        categoryIds = getCategoryIds();

        // With an empty table and no network nothing is started, so the list stays empty and
        // category clicks show the internal-error toast until a new adapter is built.
        if (categoryIds.size() == 0) {
            if (AppHandler.isNetworkAvailable(mContext)) {
                SaveCategoriesToDB saveCategoriesToDBAsync = new SaveCategoriesToDB(mContext);
                // Delegate to receive result after async operation
                saveCategoriesToDBAsync.setAsyncResponse(this);
                // The download finishes later and reports through onProcessFinished, so
                // categoryIds is still empty when the constructor returns.
                saveCategoriesToDBAsync.execute("http://video-api.example/api/categories");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.component_nav_drawer_row, parent, false);
        return new DrawerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = drawerItems.get(position);

        DrawerItemViewHolder viewHolder = (DrawerItemViewHolder) holder;
        // Only rows before the last two get an icon, indexed by position. With nine rows, rows 0
        // to 6 use the seven drawables from getIcons, and rows 7 and 8 (feedback and settings)
        // hide theirs.
        if (position < drawerItems.size() - 2) {
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            viewHolder.ivIcon.setBackgroundResource(resourceIdArray.get(position));
        }else{
            viewHolder.ivIcon.setVisibility(View.GONE);
        }

        // Language code "2" picks the English title key; any other value uses the Sinhala title,
        // passed through the rendering engine.
        if (languageType.equals("2")) {
            viewHolder.tvItem.setText(sett.getSettString(item.get("tab_title_en")));
        } else {
            viewHolder.tvItem.setText(sett.getSettString(item.get("tab_title_si")));
        }

        viewHolder.parentLayout.setOnClickListener(this);
        // onClick reads this position tag back, so it is reset on every bind because holders are
        // recycled.
        viewHolder.parentLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return drawerItems.size();
    }

    private ArrayList<Integer> getIcons() {
        ArrayList<Integer> arr = new ArrayList<>();
        arr.add(R.drawable.teledrama);
        arr.add(R.drawable.news);
        arr.add(R.drawable.political);
        arr.add(R.drawable.documentry);
        arr.add(R.drawable.vindaniya);
        arr.add(R.drawable.vichithra);
        arr.add(R.drawable.child);

        return arr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_layout:
                // The drawer close is sent before the switch, so it happens whichever action
                // follows; the null check skips it when MainActivity's static handler is unset.
                int position = (int) v.getTag();
                if (MainActivity.mainActivityHandler != null) {
                    MainActivity.mainActivityHandler.sendEmptyMessage(MainActivity.CLOSE_DRAWER);
                }

                switch (position) {
                    case REQUEST_SHOW_ITEM_POSITION:
                        FeedBackAlertDialog feedBackAlertDialog = new FeedBackAlertDialog(mContext, true);
                        feedBackAlertDialog.show();
                        break;
                    case OPEN_SETTINGS_ITEM_POSITION:
                        AppHandler.openSettings(mContext);
                        break;
                    default:
                        openShowListActivity(position);
                        break;
                }
                break;
        }
    }

    @Override
    public void onProcessFinished(Message msg) {
        switch (msg.what) {
            case GET_CATEGORY_ID_FROM_DB:
                categoryIds = getCategoryIds();
                break;
            default:
                break;
        }
    }

    private class DrawerItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        private ImageView ivIcon;
        private TextViewPlus tvItem;

        DrawerItemViewHolder(View itemView) {
            super(itemView);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            ivIcon = (ImageView) itemView.findViewById(R.id.component_nav_drawer_row_iv_icon);
            tvItem = (TextViewPlus) itemView.findViewById(R.id.component_nav_drawer_row_tv_title);
        }
    }

    private void openShowListActivity(int position) {
        // An empty id list means categories were never loaded, so the user gets an error toast
        // instead of an activity with no category.
        if (categoryIds.size() > 0) {
            Intent intent = new Intent(mContext, ShowListActivity.class);
            intent.putExtra("categoryId", categoryIds.get(position));
            mContext.startActivity(intent);
            ((MainActivity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            AppHandler.showToast((MainActivity) mContext, mContext.getString(R.string.msg_internal_error));
        }
    }

    /**
     * Opens the shared database only around the DAO query and closes it afterwards; the query runs
     * synchronously on the caller's thread.
     */
    private ArrayList<String> getCategoryIds() {
        DBManager dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
        dbManager.openDatabase();
        ArrayList<String> categoryIds = CategoryDAO.getCategoryIds();
        dbManager.closeDatabase();

        return categoryIds;
    }

}
