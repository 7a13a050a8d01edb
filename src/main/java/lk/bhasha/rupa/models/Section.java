/*
 * Builds the ordered feed item list for one section of the feed: a SectionHeader, the section's
 * shows or episodes, and a SectionDivider. The JSON constructor chains through the label
 * constructor first. That sets the header title, divider color and sectionIndex before any item is
 * parsed and stamped with that index. Labels latest_episodes and missed_episodes are parsed as
 * Episode objects, and every other label as Show objects, each checked through ShowDAO for
 * subscription. getFeedItemList adds the header and divider to the list in place only once.
 * getItemCount and addFeedItem behave according to whether that has already happened.
 */
package lk.bhasha.rupa.models;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.util.AppHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section {
    private ArrayList<FeedItem> feedItems;
    private DBManager dbManager;
    private Context mContext;
    private SectionHeader header;
    private SectionDivider divider;
    private String languageType;
    private int sectionIndex;

    /**
     * dbManager is set only in this constructor, and addShowDetailsToList needs it. This is the
     * only constructor that parses JSON.
     */
    public Section(Context context, String section_label, JSONArray jsonFeedObject) {
        this(context, section_label);
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
        addJsonFeedsToList(section_label, jsonFeedObject);
    }

    /**
     * Stamps the given items with this section's index before adding them, so the caller's objects
     * are changed in place.
     */
    public Section(Context context, String singleFeedLabel, ArrayList<FeedItem> feedItemList) {
        this(context, singleFeedLabel);
        setSectionIndexToFeedItems(feedItemList);
        feedItems.addAll(feedItemList);
    }

    /**
     * Sets the divider color and header from the label. Only the label recommended_shows gets the
     * white divider color.
     */
    public Section(Context context, String singleFeedLabel) {
        this(context);
        divider = new SectionDivider();
        if (singleFeedLabel.equals("recommended_shows")) {
            divider.setDividerColor(ContextCompat.getColor(mContext, R.color.white)); //hides divider from recommended shows section
        } else
            divider.setDividerColor(ContextCompat.getColor(mContext, R.color.divider_color));
        setSectionHeaderTitle(singleFeedLabel);
    }

    /**
     * Titles the section with the show's channel name. sectionIndex stays 0, and the header's
     * index is not set on this path.
     */
    public Section(Context context, Show show) {
        this(context);
        divider = new SectionDivider();
        divider.setDividerColor(ContextCompat.getColor(mContext, R.color.divider_color));
        setSectionHeaderTitle(show);
    }

    /**
     * Reads the applicationLanguage preference once, with "1" as the default. Only the value "2"
     * selects the _en titles in this class; any other value takes the _si strings through
     * AppHandler.getString.
     */
    public Section(Context context) {
        this.mContext = context;
        header = new SectionHeader();
        feedItems = new ArrayList<>();
        languageType = PreferenceManager.
                getDefaultSharedPreferences(mContext).
                getString("applicationLanguage", "1");
    }

    /**
     * Maps a label to a title and a sectionIndex from 1 to 6; for example, "my_shows" gives index
     * 3. An unknown label leaves the title unset and the index at 0, and the header then receives
     * that 0.
     */
    private void setSectionHeaderTitle(String singleFeedLabel) {
        switch (singleFeedLabel) {
            case "latest_episodes":
                if (languageType.equals("2"))
                    header.setSectionHeader(mContext.getString(R.string.section_title_latest_episodes_en));
                else
                    header.setSectionHeader(AppHandler.getString(mContext, mContext.getString(R.string.section_title_latest_episodes_si)));
                sectionIndex = 1;
                break;
            case "missed_episodes":
                if (languageType.equals("2"))
                    header.setSectionHeader(mContext.getString(R.string.section_title_missed_episodes_en));
                else
                    header.setSectionHeader(AppHandler.getString(mContext, mContext.getString(R.string.section_title_missed_episodes_si)));
                sectionIndex = 2;
                break;
            case "my_shows":
                if (languageType.equals("2"))
                    header.setSectionHeader(mContext.getString(R.string.section_title_my_shows_en));
                else
                    header.setSectionHeader(AppHandler.getString(mContext, mContext.getString(R.string.section_title_my_shows_si)));
                sectionIndex = 3;
                break;
            case "popular_shows":
                if (languageType.equals("2"))
                    header.setSectionHeader(mContext.getString(R.string.section_title_popular_shows_en));
                else
                    header.setSectionHeader(AppHandler.getString(mContext, mContext.getString(R.string.section_title_popular_shows_si)));
                sectionIndex = 4;
                break;
            case "promoted_shows":
                if (languageType.equals("2"))
                    header.setSectionHeader(mContext.getString(R.string.section_title_new_shows_en));
                else
                    header.setSectionHeader(AppHandler.getString(mContext, mContext.getString(R.string.section_title_new_shows_si)));
                sectionIndex = 5;
                break;
            case "recommended_shows":
                if (languageType.equals("2"))
                    header.setSectionHeader(mContext.getString(R.string.section_title_recommended_shows_en));
                else
                    header.setSectionHeader(AppHandler.getString(mContext, mContext.getString(R.string.section_title_recommended_shows_si)));
                sectionIndex = 6;
                break;
        }
        header.setSectionIndex(sectionIndex);
    }

    private void setSectionHeaderTitle(Show show) {
        if (languageType.equals("2"))
            header.setSectionHeader(show.getChannel_name_en());
        else
            header.setSectionHeader(AppHandler.getString(mContext, show.getChannel_name_si()));
    }

    private void addShowDetailsToList(JSONArray jsonFeedObject) {
        // Each element is parsed on its own. A failure is printed, that show is skipped, and the
        // loop goes on with the next element.
        for (int i = 0; i < jsonFeedObject.length(); i++) {
            try {
                JSONObject obj = jsonFeedObject.getJSONObject(i);
                // Adds group separators to the count, e.g. "1234567" becomes "1,234,567". A
                // view_count that is not an integer leaves the show out, as a missing key does.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String viewCount = formatter.format(Integer.parseInt(obj.getString("view_count")));

                Show show = new Show();
                show.setProgram_id(obj.getString("program_id"));
                // The JSON cover_image value is appended to a fixed base path to form the stored
                // image location.
                show.setCover_image("http://media.example/mobitv/coverimages/" + obj.getString("cover_image"));
                show.setChannel_name_en(obj.getString("channel_name_en"));
                show.setChannel_name_si(AppHandler.getString(mContext, obj.getString("channel_name_si")));
                show.setName_si(AppHandler.getString(mContext, obj.getString("name_si")));
                show.setName_en(obj.getString("name_en"));
                show.setView_count(viewCount);
                show.setCategoryId(obj.getString("category_id"));
                show.setType(FeedItem.ItemType.show);
                show.setSectionIndex(sectionIndex);

                //is already subscribed?
                dbManager.openDatabase();
                // The database is opened and closed around each single lookup. subscribed becomes
                // 1 for a subscribed program_id and 0 otherwise.
                if (ShowDAO.isShowSubscribed(obj.getString("program_id")))
                    show.setSubscribed(1);
                else show.setSubscribed(0);
                dbManager.closeDatabase();

                // Adding is the last step of the try block, so a show that fails partway is never
                // added half-filled.
                feedItems.add(show);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void addEpisodeDetailsToList(JSONArray jsonFeedObject) {
        // A missing key in an element skips only that episode, which is never added partly filled.
        // The _si names pass through AppHandler.getString, and all other fields are copied as
        // given.
        for (int i = 0; i < jsonFeedObject.length(); i++) {
            try {
                JSONObject obj = jsonFeedObject.getJSONObject(i);
                Episode episode = new Episode();
                episode.setProgram_id(obj.getString("program_id"));
                episode.setEpisode_id(obj.getString("episode_id"));
                episode.setTitle(obj.getString("title"));
                episode.setDate(obj.getString("date"));
                episode.setVideo_link(obj.getString("video_link"));
                episode.setDescription(obj.getString("description"));
                episode.setImageLink(obj.getString("cover_image"));
                episode.setChannelNameEn(obj.getString("channel_name_en"));
                episode.setShowNameEn(obj.getString("name_en"));
                episode.setChannelNameSi(AppHandler.getString(mContext, obj.getString("channel_name_si")));
                episode.setShowNameSi(AppHandler.getString(mContext, obj.getString("name_si")));
                episode.setType(FeedItem.ItemType.episode);
                episode.setSectionIndex(sectionIndex);
                feedItems.add(episode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void addJsonFeedsToList(String feed, JSONArray jsonFeedObject) {
        // Only the two episode labels choose episode parsing. Any other label, including an
        // unknown one, is read as shows.
        if (feed.equals("latest_episodes") || feed.equals("missed_episodes"))
            addEpisodeDetailsToList(jsonFeedObject);
        else addShowDetailsToList(jsonFeedObject);
    }

    //Counts the section header and divider even before they are added to the feed item list
    public int getItemCount() {
        // Index 0 holds a SectionHeader only after getFeedItemList has run. An empty section
        // counts just its header and divider.
        if (feedItems.size() > 0 && feedItems.get(0) instanceof SectionHeader)
            return feedItems.size();
        else return feedItems.size() + 2; //adds header and divider
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    /**
     * Needs a non-empty list, normally one from getFeedItemList whose last item is the divider.
     * For example, [header, a, divider] becomes [header, a, item, divider].
     */
    public void addFeedItem(FeedItem item) {
        feedItems.add(feedItems.size() - 1, item); //adds object(show view) before the divider
    }

    /**
     * Changes feedItems in place and returns that same list. Later calls find the header at index
     * 0 and return the list unchanged.
     */
    public ArrayList<FeedItem> getFeedItemList() {
        if (feedItems.size() == 0 || !(feedItems.get(0) instanceof SectionHeader)) { //prevents adding header and divider to the list again
            feedItems.add(0, header);
            feedItems.add(divider);
        }
        return feedItems;
    }

    private void setSectionIndexToFeedItems(ArrayList<FeedItem> feedItemList) {
        for (FeedItem item : feedItemList)
            item.setSectionIndex(sectionIndex);
    }

    /**
     * Replaces the list outright. Whether getItemCount adds 2, and whether getFeedItemList adds a
     * header and divider, then depends on whether the new list starts with a SectionHeader.
     */
    public void setFeedItems(ArrayList<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }
}
