/*
 * Builds the home feed as one flat list of rows for a RecyclerView adapter, grouped into sections
 * that are kept sorted by section index. createFeedList first shows rows cached in the "feeds"
 * file. It then has GetMainFeed post to the feed API, whose reply comes back through
 * onProcessFinished. That callback rebuilds every section from the local database and the JSON
 * reply, and caches the result again. sectionList and feedItemList are shared state: each
 * section's rows sit in feedItemList in sectionList order, so every insert or remove finds its row
 * by summing the item counts of the sections above it.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.adapters.MainViewAdapter;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.db.PopularImagesDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.fragments.HomeTabsFragment;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Section;
import lk.bhasha.rupa.models.Show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListManager implements IAsyncResponse {

    /**
     * Built over feedItemList itself, so every change to that list must be followed by a notify
     * call on this adapter.
     */
    private MainViewAdapter adapter;
    /**
     * Sections in ascending section index order; used to work out where each section's rows start
     * in feedItemList.
     */
    private ArrayList<Section> sectionList;
    /**
     * Flattened rows of all sections; this is also the list written to and read from the "feeds"
     * cache file.
     */
    private ArrayList<FeedItem> feedItemList;
    private DBManager dbManager;
    private Context mContext;

    public FeedListManager(Context context) {
        mContext = context;
        sectionList = new ArrayList<>();
        feedItemList = new ArrayList<>();
        adapter = new MainViewAdapter(mContext, feedItemList, this);
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
    }

    public MainViewAdapter getFeedListAdapter() {
        return adapter;
    }

    /**
     * Starts the network fetch of the main feed, whose reply arrives in onProcessFinished. When
     * offline, the no-connection message goes to the main feed fragment instead, which requires
     * mContext to be a MainActivity.
     */
    public void getJsonString() {
        if (AppHandler.isNetworkAvailable(mContext)) {
            GetMainFeed mainFeedAsync = new GetMainFeed(mContext);
            mainFeedAsync.setAsyncResponse(this);
            mainFeedAsync.execute("http://feed-api.example/api/main_view");
        } else {
            Message msg = new Message();
            msg.what = HomeTabsFragment.SHOW_ERROR_MESSAGE;
            msg.obj = mContext.getString(R.string.msg_no_connection);

            HomeTabsFragment frag = (HomeTabsFragment) ((MainActivity) mContext).getPagerAdapter().getFragment(HomeTabsFragment.INDEX_MAIN_FEED_FRAGMENT);
            // When the pager returns no fragment, the message is dropped.
            if (frag != null) {
                frag.communicator(msg);
            }
        }
    }

    /**
     * Adds the user's subscribed shows from the local database as the my_shows section; an empty
     * result adds no section.
     */
    private void createMyShowsSection() {
        dbManager.openDatabase();
        ArrayList<FeedItem> myShowList = ShowDAO.getSubscribedShows();
        dbManager.closeDatabase();

        if (myShowList.size() > 0) {
            // Having rows to show is enough to hide the loading indicator here.
            hideProgressBar();

            Section myShowSection = new Section(mContext, "my_shows", myShowList);
            addNewSectionToSectionList(myShowSection);
        }
    }

    private void createMissedEpisodeSection() {
        dbManager.openDatabase();
        ArrayList<FeedItem> missedEpisodeList = EpisodeDAO.getMissedEpisodes();
        dbManager.closeDatabase();

        if (missedEpisodeList.size() > 0) {
            Section missedEpisodeSection = new Section(mContext, "missed_episodes", missedEpisodeList);
            addNewSectionToSectionList(missedEpisodeSection);
        }
    }

    /**
     * The popular section needs at least five shows. With fewer, neither the section nor the saved
     * cover images are updated, and a missing key is only logged.
     */
    private void createPopularShowsSection(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("popular_shows");

            if (jsonArray.length() >= 5) {
                Section popularShowsSection = new Section(mContext, "popular_shows", jsonArray);
                addNewSectionToSectionList(popularShowsSection);
                saveCoverImagesToDatabase(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createLatestEpisodeSection(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("latest_episodes");

            if (jsonArray.length() > 0) {
                Section latestEpisodeSection = new Section(mContext, "latest_episodes", jsonArray);
                addNewSectionToSectionList(latestEpisodeSection);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createNewReleasesSection(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("promoted_shows");

            if (jsonArray.length() > 0) {
                Section newReleasesSection = new Section(mContext, "promoted_shows", jsonArray);
                addNewSectionToSectionList(newReleasesSection);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the user's frequently watched shows from the database; otherwise it uses the
     * server's list, which is added even when empty. The database stays open across both branches
     * and is closed at the end.
     */
    private void createRecommendedShowsSection(JSONObject jsonObject) {
        dbManager.openDatabase();

        if (ShowDAO.hasFrequentlyWatchedShows()) {
            ArrayList<FeedItem> recommendedShowList = ShowDAO.getFrequentlyWatchedShows();
            Section recommendedShowsSection = new Section(mContext, "recommended_shows", recommendedShowList);
            addNewSectionToSectionList(recommendedShowsSection);
        } else {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("recomended_shows");
                Section recommendedShowsSection = new Section(mContext, "recommended_shows", jsonArray);
                addNewSectionToSectionList(recommendedShowsSection);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dbManager.closeDatabase();
    }

    /**
     * Replaces the stored popular images with this array's program ids and cover image URLs, then
     * asks MainActivity to reload its slide show. A JSONException on any element stops both the
     * save and the reload.
     */
    private void saveCoverImagesToDatabase(JSONArray jsonArray) {
        try {
            dbManager.openDatabase();
            if (PopularImagesDAO.getPopularImages().size() > 0) {
                PopularImagesDAO.deleteAllPopularImages();
            }

            ArrayList<Show> coverImages = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject show = jsonArray.getJSONObject(i);
                Show showDetails = new Show();
                showDetails.setProgram_id(show.getString("program_id"));
                // The JSON holds only a file name, so the media base URL is prepended.
                showDetails.setCover_image("http://media-cdn.example/media/coverimages/" + show.getString("cover_image"));
                coverImages.add(showDetails);
            }

            PopularImagesDAO.saveImagesToDB(coverImages);
            dbManager.closeDatabase();

            if (MainActivity.mainActivityHandler != null) {
                MainActivity.mainActivityHandler.sendEmptyMessage(MainActivity.RELOAD_SLIDE_SHOW);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the section and re-sorts so it lands in index order, then inserts its rows after the
     * rows of every section now above it. Example: sections of index 1 and 6 hold 4 and 3 rows;
     * adding index 3 with 5 rows sorts to 1,3,6, finds 1 section on top and inserts at row 4.
     */
    private void addNewSectionToSectionList(Section section) {
        sectionList.add(section);
        if (sectionList.size() > 1) {
            sortSectionList();
        }

        int noOfSectionsOnTop = getNoOfSectionsOnTop(section.getSectionIndex());
        notifyAdapterForNewSection(getSectionInsertPosition(noOfSectionsOnTop), section);
    }

    /**
     * Counts the sections before the first one with this index; if none matches, it returns the
     * full list size.
     */
    private int getNoOfSectionsOnTop(int sectionIndex) {
        int count = 0;
        for (Section sec : sectionList) {
            if (sec.getSectionIndex() == sectionIndex) {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Sorts ascending by section index; equal indexes compare as 0, and Collections.sort is
     * stable, so they keep their insertion order.
     */
    private void sortSectionList() {
        Collections.sort(sectionList, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return lhs.getSectionIndex() > rhs.getSectionIndex() ? 1 : (lhs.getSectionIndex() == rhs.getSectionIndex()) ? 0 : -1;
            }
        });
    }

    /**
     * Each row is inserted at the running position while that position is before the last index of
     * feedItemList, and appended otherwise; on an empty list every row is appended. All rows from
     * the first position down are then reported as changed.
     */
    private void notifyAdapterForNewSection(int position, Section section) {
        int itemCount = section.getItemCount();
        int initialPosition = position;
        ArrayList<FeedItem> feedItems = section.getFeedItemList();

        for (int i = 0; i < itemCount; i++) {
            if (feedItemList.size() - 1 > position) {
                feedItemList.add(position++, feedItems.get(i));
            } else {
                feedItemList.add(feedItems.get(i));
                position++;
            }
        }

        adapter.notifyItemRangeChanged(initialPosition, adapter.getItemCount());
    }

    /**
     * A section's start row is the summed item count of the first noOfSectionsOnTop sections, or 0
     * when none are on top.
     */
    private int getSectionInsertPosition(int noOfSectionsOnTop) {
        int itemCount;
        if (noOfSectionsOnTop == 0) {
            itemCount = 0;
        } else {
            itemCount = 0;
            for (int i = 0; i < noOfSectionsOnTop; i++) {
                Section section = sectionList.get(i);
                itemCount += section.getItemCount();
            }
        }

        return itemCount;
    }

    /**
     * First updates the subscribed flag on every displayed copy of the show, so the item must be a
     * Show. Then it adds to the existing section, or creates a one-item section whose tag comes
     * from getSectionTagBySectionIndex.
     */
    public void insertFeedItem(int sectionIndex, FeedItem item) {
        propagateDataChangesToList((Show) item);
        if (isSectionExist(sectionIndex)) {
            insertItemToSection(sectionIndex, item);
        } else {
            ArrayList<FeedItem> tempList = new ArrayList<>();
            tempList.add(item);
            String tag = getSectionTagBySectionIndex(sectionIndex);
            Section myShowSection = new Section(mContext, tag, tempList);
            addNewSectionToSectionList(myShowSection);
        }
    }

    private boolean isSectionExist(int sectionIndex) {
        for (Section section : sectionList) {
            if (section.getSectionIndex() == sectionIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item is added to the section before positions are computed, so the section's count
     * already includes it.
     */
    private void insertItemToSection(int sectionIndex, FeedItem item) {
        Section section = getSectionBySectionIndex(sectionIndex);
        if (section != null) {
            section.addFeedItem(item);
        }

        int noOfSectionsOnTop = getNoOfSectionsOnTop(sectionIndex);
        notifyAdapterForNewItem(getItemInsertPosition(noOfSectionsOnTop, section), item);
    }

    /**
     * Inserts a single row, then reports every row as changed.
     */
    private void notifyAdapterForNewItem(int position, FeedItem item) {
        feedItemList.add(position, item);
        adapter.notifyItemInserted(position);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /**
     * Places the new row two rows before the end of its section, counted after the sections above.
     * Example: 4 rows above and a section that now counts 6 gives row 4 + 6 - 2 = 8.
     */
    private int getItemInsertPosition(int noOfSectionsOnTop, Section section) {
        int position;
        if (noOfSectionsOnTop == 0) {
            position = section.getItemCount() - 2;
        } else {
            int itemCount = 0;
            for (int i = 0; i < noOfSectionsOnTop; i++) {
                Section sec = sectionList.get(i);
                itemCount += sec.getItemCount();
            }

            position = (section.getItemCount() + itemCount) - 2;
        }

        return position;
    }

    private Section getSectionBySectionIndex(int sectionIndex) {
        for (Section sec : sectionList) {
            if (sec.getSectionIndex() == sectionIndex) {
                return sec;
            }
        }
        return null;
    }

    /**
     * Syncs the subscribed flag on all displayed copies, then drops either the whole section or
     * just the matching row.
     */
    public void removeItemFromFeedList(int sectionIndex, Show show) {
        propagateDataChangesToList(show);

        Section section = getSectionBySectionIndex(sectionIndex);
        if (section != null) {
            if (section.getItemCount() == 3) {
                // only one item exist
                // so remove section
                removeSection(section);
            } else {
                // multiple items exist
                // so remove item
                removeItem(section, show.getProgram_id());
            }
        }
    }

    /**
     * The row position is computed before the section leaves sectionList, because
     * getNoOfSectionsOnTop searches that list for it and would otherwise return the list size.
     * Three rows are removed, starting at the section's first row.
     */
    private void removeSection(Section section) {
        int noOfItemsToRemove = 3;
        int noOfSectionsOnTop = getNoOfSectionsOnTop(section.getSectionIndex());
        int itemRemovePosition = getItemRemovePosition(noOfSectionsOnTop, 0);

        // now remove this section from sectionList
        for (int i = 0; i < sectionList.size(); i++) {
            Section sec = sectionList.get(i);
            if (section.getSectionIndex() == sec.getSectionIndex()) {
                sectionList.remove(i);
                break;
            }
        }
        notifyAdapterForRemoveItem(itemRemovePosition, noOfItemsToRemove);
    }

    /**
     * The item leaves the section's own list first; its old index there plus the rows of the
     * sections above gives its feed row.
     */
    private void removeItem(Section section, String showId) {
        int itemPositionInSection = removeItemFromSection(section, showId);
        int noOfSectionsOnTop = getNoOfSectionsOnTop(section.getSectionIndex());
        int noOfItemsToRemove = 1;
        int itemRemovePosition = getItemRemovePosition(noOfSectionsOnTop, itemPositionInSection);

        notifyAdapterForRemoveItem(itemRemovePosition, noOfItemsToRemove);
    }

    /**
     * Matches Show items by program id and returns the removed index; when nothing matches, 0 is
     * returned and nothing is removed.
     */
    private int removeItemFromSection(Section section, String showId) {
        ArrayList<FeedItem> sectionItems = section.getFeedItemList();
        int itemPosition = 0;
        for (int i = 0; i < sectionItems.size(); i++) {
            FeedItem item = sectionItems.get(i);
            if (item instanceof Show) {
                if (((Show) item).getProgram_id().equals(showId)) {
                    itemPosition = i;
                    sectionItems.remove(i);
                    break;
                }
            }
        }
        return itemPosition;
    }

    /**
     * Removing repeatedly at one position works because each removal shifts the next row up, so a
     * block starting there is cleared.
     */
    private void notifyAdapterForRemoveItem(int position, int noOfItemsToRemove) {
        if (noOfItemsToRemove == 1) {
            feedItemList.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        } else {
            for (int i = 0; i < noOfItemsToRemove; i++) {
                feedItemList.remove(position);
                adapter.notifyItemRemoved(position);
            }
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    /**
     * Adds the rows of the sections above to the index within the section. Example: sections above
     * with 4 and 5 rows and an index of 2 give row 11.
     */
    private int getItemRemovePosition(int noOfSectionsOnTop, int itemPositionInSection) {
        int position;

        if (noOfSectionsOnTop == 0) {
            position = itemPositionInSection;
        } else {
            int itemCount = 0;

            for (int i = 0; i < noOfSectionsOnTop; i++) {
                Section section = sectionList.get(i);
                itemCount += section.getItemCount();
            }

            position = itemCount + itemPositionInSection;
        }

        return position;
    }

    /**
     * Empties both lists so that a fresh reply rebuilds the feed from nothing.
     */
    private void clearOldItems() {
        if (sectionList.size() > 0) {
            sectionList.clear();
        }

        feedItemList.clear();
        // The sections are then inserted with range notifications, so the list shown is
        // announced as replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the rows cached by the last successful rebuild straight away, then always requests a
     * fresh feed. The cast checks only that the stored object is an ArrayList, so a file holding
     * another type is caught as a ClassCastException and skipped.
     */
    public void createFeedList() {
        try {
            ArrayList<FeedItem> savedList = (ArrayList<FeedItem>) AppHandler.readFromFile(mContext, "feeds");
            if (savedList != null && savedList.size() > 0) {
                hideProgressBar();
                feedItemList.addAll(savedList);
                adapter.notifyDataSetChanged();
            }
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        getJsonString();
    }

    /**
     * Matches by program id across all sections, so a show listed in several sections gets the
     * same subscribed state in each.
     */
    private void propagateDataChangesToList(Show show) {
        for (FeedItem item : feedItemList) {
            if (item instanceof Show) {
                Show tempShow = (Show) item;
                if (tempShow.getProgram_id().equals(show.getProgram_id())) {
                    tempShow.setSubscribed(show.getSubscribed());
                }
            }
        }
    }

    /**
     * Maps section indexes 1 to 6 to the tag passed to Section; any other index gives null.
     */
    private String getSectionTagBySectionIndex(int sectionIndex) {
        String tag;

        switch (sectionIndex) {
            case 1:
                tag = "latest_episodes";
                break;
            case 2:
                tag = "missed_episodes";
                break;
            case 3:
                tag = "my_shows";
                break;
            case 4:
                tag = "popular_shows";
                break;
            case 5:
                tag = "promoted_shows";
                break;
            case 6:
                tag = "recommended_shows";
                break;
            default:
                tag = null;
                break;
        }
        return tag;
    }

    /**
     * Expects msg.obj to be the Object[] of JSON string and error message that GetMainFeed sends.
     * A null JSON shows the error only when feedItemList is empty, so cached rows stay on screen
     * without an error.
     */
    @Override
    public void onProcessFinished(Message msg) {
        Object[] arr = (Object[]) msg.obj;
        String jsonStr = (String) arr[0];

        if (jsonStr != null) {
            processUpdatedJson(jsonStr);
        } else {
            if (feedItemList.size() == 0) {
                String errorMessage = (String) arr[1];

                Message message = new Message();
                message.what = HomeTabsFragment.SHOW_ERROR_MESSAGE;
                message.obj = errorMessage;

                HomeTabsFragment frag = (HomeTabsFragment) ((MainActivity) mContext).getPagerAdapter().getFragment(HomeTabsFragment.INDEX_MAIN_FEED_FRAGMENT);
                if (frag != null) {
                    frag.communicator(message);
                }
            }
        }
    }

    /**
     * The JSON is parsed before clearOldItems runs, so a malformed reply leaves the current rows
     * in place. Sections may be created in any order because each insert re-sorts by index. The
     * rebuilt rows are then cached in the "feeds" file for the next createFeedList.
     */
    private void processUpdatedJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            clearOldItems();
            createMyShowsSection();
            createMissedEpisodeSection();
            createPopularShowsSection(jsonObject);
            createRecommendedShowsSection(jsonObject);
            createNewReleasesSection(jsonObject);
            createLatestEpisodeSection(jsonObject);

            hideProgressBar();

            AppHandler.writeOnFile(mContext, "feeds", feedItemList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only while the fragment's static handler is set.
     */
    private void hideProgressBar() {
        if (HomeTabsFragment.mainFeedHandler != null) {
            HomeTabsFragment.mainFeedHandler.sendEmptyMessage(HomeTabsFragment.HIDE_PROGRESS_BAR);
        }
    }
}
