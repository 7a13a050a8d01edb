/*
 * Builds one channel's section of yesterday's shows as a feed item list: an optional header with
 * the channel name, the shows, then a divider. The channel names and shows come in through
 * setters, and getFeedItems then assembles the list, so the setters must run first. The header is
 * left out when both channel names are empty strings.
 */
package lk.bhasha.rupa.models;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.util.AppHandler;

public class YesterdayShowSection {
    private String channel_id, channel_name_si, channel_name_en;
    private ArrayList<YesterdayShow> yesterday_shows;
    private Context mContext;
    private SectionDivider divider;
    private SectionHeader header;
    private String languageType;
    private ArrayList<FeedItem> feedItems;
    private boolean canAddHeader = true;

    public YesterdayShowSection(Context context) {
        this.mContext = context;
        divider = new SectionDivider();
        header = new SectionHeader();
        divider.setDividerColor(ContextCompat.getColor(context, R.color.divider_color));
        languageType = PreferenceManager.getDefaultSharedPreferences(context).getString("applicationLanguage", "1");
        feedItems = new ArrayList<>();
    }

    /**
     * Both names must be non-null here, since equals is called on each. Once canAddHeader is false
     * it stays false for this instance.
     */
    private void setSectionHeaderTitle() {

        if (channel_name_en.equals("") && channel_name_si.equals("")) {
            canAddHeader = false;
        } else {
            if (languageType.equals("2"))
                header.setSectionHeader(channel_name_en);
            else
                header.setSectionHeader(AppHandler.getString(mContext, channel_name_si));
        }
    }

    /**
     * Appends to feedItems on every call and returns that list. A null or empty shows list returns
     * the list with no header or divider added. A second call with shows adds the shows, header
     * and divider again.
     */
    public ArrayList<FeedItem> getFeedItems() {

        if (yesterday_shows != null) {
            if (yesterday_shows.size() > 0) {
                setSectionHeaderTitle();
                feedItems.addAll(yesterday_shows);
                if (canAddHeader)
                    feedItems.add(0, header);
                feedItems.add(divider);
            }
        }
        return feedItems;
    }

    public void setChannel_name_si(String channel_name_si) {

        this.channel_name_si = channel_name_si;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_name_en(String channel_name_en) {
        this.channel_name_en = channel_name_en;
    }

    public void setYesterday_shows(ArrayList<YesterdayShow> yesterday_shows) {
        this.yesterday_shows = yesterday_shows;
    }

}
