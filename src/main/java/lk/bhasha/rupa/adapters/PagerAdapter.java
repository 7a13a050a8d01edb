/*
 * Supplies pager pages as fragments. Type 0 builds ShowListFragment pages for one category and
 * loading item type, and type 1 builds HomeTabsFragment pages. Titles and the page count come from
 * the title list. instantiateItem records each page's fragment tag by position, so getFragment can
 * fetch the live fragment from the FragmentManager.
 */
package lk.bhasha.rupa.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import lk.bhasha.rupa.fragments.HomeTabsFragment;
import lk.bhasha.rupa.fragments.ShowListFragment;

public class PagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<String> tabTitles;
    private int pageCount;
    private int type;
    private String categoryId;
    private int loadingItemType;
    private HashMap<Integer, String> fragmentTags;

    public PagerAdapter(FragmentManager fm, ArrayList<String> tabTitles, int type) {
        super(fm);
        fragmentManager = fm;
        this.tabTitles = tabTitles;
        // The count is fixed at construction; later changes to the title list do not change the
        // number of pages.
        this.pageCount = tabTitles.size();
        this.type = type;
        this.fragmentTags = new HashMap<>();
    }

    /**
     * Used for type 0 pages; with the shorter constructor, categoryId stays null and
     * loadingItemType stays 0.
     */
    public PagerAdapter(FragmentManager fm, ArrayList<String> tabTitles, int type, String categoryId, int loadingItemType){
        this(fm, tabTitles, type);
        this.categoryId = categoryId;
        this.loadingItemType = loadingItemType;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any type other than 0 or 1 leaves the fragment null.
        switch (type) {
            case 0:
                fragment = ShowListFragment.getInstance(categoryId, position, loadingItemType);
                break;
            case 1:
                fragment = HomeTabsFragment.getInstance(position);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an already added fragment without calling getItem, so
        // recording the tag here also covers restored pages.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment){
            fragmentTags.put(position, ((Fragment) object).getTag());
        }

        return object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    /**
     * Returns null for a position that has not been instantiated yet.
     */
    public Fragment getFragment(int key) {
        String tag = fragmentTags.get(key);
        return tag != null ? fragmentManager.findFragmentByTag(tag) : null;
    }
}
