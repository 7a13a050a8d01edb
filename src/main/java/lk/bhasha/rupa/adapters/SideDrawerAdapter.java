/*
 * Backs a ListView of categories for the side drawer, one row per category. Each row shows a title
 * in the chosen language and an icon picked by row position from a fixed list. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package lk.bhasha.rupa.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.models.Category;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class SideDrawerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Category> categoryList;
    private SettRenderingEngine sett;
    private ArrayList<Integer> resourceIdArray;

    public SideDrawerAdapter (Context context, ArrayList<Category> categoryList) {
        this.mContext = context;
        this.categoryList = categoryList;
        sett = new SettRenderingEngine(mContext);
        resourceIdArray = getIcons();
    }

    /**
     * Eight icons in row order, starting with selections; row n uses entry n, so the category list
     * order must follow this order.
     */
    private ArrayList<Integer> getIcons() {
        ArrayList<Integer> arr = new ArrayList<>();
        arr.add(R.drawable.selections);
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
    public int getCount() {
        return categoryList.size();
    }

    /**
     * Returns the Category itself, unlike getItemId, which returns the position.
     */
    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if( convertView == null ){
            // Inflated without a parent, so the layout params declared on the row's root in XML
            // are dropped.
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.component_nav_drawer_row, null);

            viewHolder = new ViewHolder();
            viewHolder.tvCategoryTitle = (TextViewPlus) convertView.findViewById(R.id.component_nav_drawer_row_tv_title);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.component_nav_drawer_row_iv_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Category category = categoryList.get(position);
        // Language is read on each bind with default "1"; "2" shows the English name as stored,
        // and other values show the Sinhala name through the rendering engine.
        String languageType = PreferenceManager.getDefaultSharedPreferences(mContext).getString("applicationLanguage", "1");
        if (languageType.equals("2")) {
            viewHolder.tvCategoryTitle.setText(category.getCategoryNameEn());
        } else {
            viewHolder.tvCategoryTitle.setText(sett.getSettString(category.getCategoryNameSi()));
        }

        // Rows past the eighth have no icon: get throws IndexOutOfBoundsException, which is
        // caught, and the background is cleared so a recycled row does not keep a previous icon.
        try {
            viewHolder.ivIcon.setBackgroundResource(resourceIdArray.get(position));
        } catch (Exception e){
            e.printStackTrace();
            viewHolder.ivIcon.setBackground(null);
        }

        return convertView;
    }

    static class ViewHolder {
        TextViewPlus tvCategoryTitle;
        ImageView ivIcon;
    }
}
