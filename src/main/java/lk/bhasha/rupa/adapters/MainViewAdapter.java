/*
 * Adapts one mixed list of feed items (section headers, shows, episodes, dividers and
 * episode-with-show rows) to a RecyclerView, and handles every tap on those rows. getItemViewType
 * maps each item's type to a layout, onCreateViewHolder inflates it, and onBindViewHolder fills it
 * through one setDataTo method per row kind. Each binder stores the row's adapter position as the
 * view tag, and onClick reads it back to find the item in feedItems. Taps open the episode list or
 * the video player, log the view to a server, and update local show and episode tables. Bookmark
 * taps toggle a show's subscription and its messaging topic. The other screens are told through
 * the FeedListManager or a handler message.
 */
package lk.bhasha.rupa.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.activities.ShowListActivity;
import lk.bhasha.rupa.activities.YouTubePlayerActivity;
import lk.bhasha.rupa.configs.ImageConfigs;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.fragments.HomeTabsFragment;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.SectionDivider;
import lk.bhasha.rupa.models.SectionHeader;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.models.YesterdayShow;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.FeedListManager;
import lk.bhasha.rupa.util.GetDailyMotionThumb;
import lk.bhasha.rupa.util.SaveEpisodesToDB;
import lk.bhasha.rupa.util.SendServerLog;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * The adapter itself is the click listener for every clickable view it binds, so onClick tells the
 * targets apart by view id rather than by holder.
 */
public class MainViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Passed to SaveEpisodesToDB when a tapped episode is not stored yet, so it is saved as
     * watched after it is fetched.
     */
    public static final int FLAG_EPISODE_AS_WATCHED = 300;

    /**
     * Private view-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     * Each value must stay distinct.
     */
    private static final int SECTION_HEADER_TYPE = 0;
    private static final int SHOW_TYPE = 1;
    private static final int EPISODE_TYPE = 2;
    private static final int YESTERDAY_SHOW_TYPE = 3;
    private static final int DIVIDER_TYPE = 4;

    public static final String TAG = MainViewAdapter.class.getSimpleName();

    /**
     * Index 0 is Sunday so that Calendar.DAY_OF_WEEK minus one (Sunday is 1) indexes these arrays
     * directly.
     */
    private static final String[] DAYS_ARRAY_SI = {"ඉරිදා", "සඳුදා", "අඟහරුවාදා", "බදාදා",
            "බ්‍රහස්පතින්දා", "සිකුරාදා", "සෙනසුරාදා"};

    private static final String[] DAYS_ARRAY_EN = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
            "THURSDAY", "FRIDAY", "SATURDAY"};

    private Context mContext;
    private ArrayList<FeedItem> feedItems;
    /**
     * Only 1 and 2 change behaviour: 1 shows the yesterday-row bookmark button and date titles, 2
     * shows the extra-details button. The default of -1 enables neither.
     */
    private int fragmentPosition = -1;
    /**
     * Sinhala text is passed through getSettString before it is shown. English text is only passed
     * through it for toasts.
     */
    private SettRenderingEngine sett;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private DBManager dbManager;

    /**
     * Stays null unless the FeedListManager constructor is used. handleSubscribeShow then updates
     * the list directly and posts a handler message instead of going through the manager.
     */
    private FeedListManager feedListManager;

    /**
     * The list is held by reference, so callers that change it must notify the adapter themselves.
     * Each construction re-initialises the shared ImageLoader with the global configuration and
     * builds thumbnail options with the placeholder drawable.
     */
    public MainViewAdapter(Context context, ArrayList<FeedItem> lstFeedItems) {
        this.feedItems = lstFeedItems;
        this.mContext = context;
        sett = new SettRenderingEngine(mContext);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageConfigs.getGlobalConfig(mContext));
        options = ImageConfigs.getImageThumbConfigs(mContext, imageLoader, R.drawable.placeholder);
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
    }

    /**
     * Use this form when subscription changes should go through the feed list manager.
     */
    public MainViewAdapter(Context context, ArrayList<FeedItem> lstFeedItems, FeedListManager feedListManager) {
        this(context, lstFeedItems);
        this.feedListManager = feedListManager;
    }

    /**
     * Use this form when yesterday rows must show the bookmark button (position 1) or the
     * extra-details button (position 2).
     */
    public MainViewAdapter(Context context, ArrayList<FeedItem> lstFeedItems, int fragmentPosition) {
        this(context, lstFeedItems);
        this.fragmentPosition = fragmentPosition;
    }

    /**
     * Inflates the layout for the view type. The default branch returns null, but getItemViewType
     * only produces the five handled codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View v;
        RecyclerView.ViewHolder viewHolder = null;

        switch (itemType) {
            case SHOW_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_showlist_row, viewGroup, false);
                viewHolder = new ShowItemViewHolder(v);
                break;
            case EPISODE_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_latest_episode_row, viewGroup, false);
                viewHolder = new EpisodeItemViewHolder(v);
                break;
            case SECTION_HEADER_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_section_header, viewGroup, false);
                viewHolder = new SectionHeaderViewHolder(v);
                break;
            case DIVIDER_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_section_divider, viewGroup, false);
                viewHolder = new SectionDividerViewHolder(v);
                break;
            case YESTERDAY_SHOW_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_yesterday_show_row, viewGroup, false);
                viewHolder = new YesterdayShowViewHolder(v);
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The casts below are safe only because getItemViewType chose the holder from this same
        // item's type.
        FeedItem feedItem = feedItems.get(position);

        if (viewHolder instanceof SectionHeaderViewHolder) {
            ((SectionHeaderViewHolder)viewHolder).tvSectionHeader.setText(
                    replaceDoubleQuotes(((SectionHeader)feedItem).getSectionHeader()));

        } else if (viewHolder instanceof ShowItemViewHolder) {

            ShowItemViewHolder itemViewHolder = (ShowItemViewHolder) viewHolder;
            setDataToShowType(itemViewHolder, (Show) feedItem);

            // Listeners are set on every bind. The row and button tags written by
            // setDataToShowType carry the position that onClick needs.
            itemViewHolder.rootLayout.setOnClickListener(this);
            itemViewHolder.btnSubscribe.setOnClickListener(this);

        } else if (viewHolder instanceof EpisodeItemViewHolder) {

            EpisodeItemViewHolder itemViewHolder = (EpisodeItemViewHolder) viewHolder;
            setDataToEpisodeType(itemViewHolder, (Episode) feedItem, position);

            itemViewHolder.rootLayout.setOnClickListener(this);

        } else if (viewHolder instanceof SectionDividerViewHolder) {

            (((SectionDividerViewHolder)viewHolder).tvDivider).setBackgroundColor(((SectionDivider)feedItem).getDividerColor());

        } else if (viewHolder instanceof YesterdayShowViewHolder) {

            YesterdayShowViewHolder yesterdayShowViewHolder = (YesterdayShowViewHolder) viewHolder;
            setDataToYesterdayShowType(yesterdayShowViewHolder, (YesterdayShow) feedItem );

            yesterdayShowViewHolder.rootLayout.setOnClickListener(this);
            yesterdayShowViewHolder.extraDetails.setOnClickListener(this);
            yesterdayShowViewHolder.btnSubscribe.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Any type other than header, show, episode or divider is treated as a yesterday-show row.
     */
    @Override
    public int getItemViewType(int position) {

        FeedItem feedItem = feedItems.get(position);

        return feedItem.getType() == FeedItem.ItemType.sectionHeader ? SECTION_HEADER_TYPE :
                feedItem.getType() == FeedItem.ItemType.show ? SHOW_TYPE :
                feedItem.getType() == FeedItem.ItemType.episode ? EPISODE_TYPE :
                feedItem.getType() == FeedItem.ItemType.divider ? DIVIDER_TYPE :
                YESTERDAY_SHOW_TYPE;
    }

    /**
     * Holds the views of one show row. The bookmark button shares the adapter's click listener
     * with the row itself.
     */
    private class ShowItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView ivThumbImage;
        private TextViewPlus tvTitle;
        private TextViewPlus tvChannelName;
        private TextViewPlus tvViews;
        private Button btnSubscribe;

        ShowItemViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout_show_item);
            tvTitle = (TextViewPlus) itemView.findViewById(R.id.tvShowTitle);
            tvChannelName = (TextViewPlus) itemView.findViewById(R.id.tvChannelName);
            tvViews = (TextViewPlus) itemView.findViewById(R.id.tvViews);
            ivThumbImage = (ImageView) itemView.findViewById(R.id.ivThumbImage);
            btnSubscribe = (Button) itemView.findViewById(R.id.btnSubscribe);
        }
    }

    private class EpisodeItemViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rootLayout;
        private TextViewPlus tvTitle;
        private TextViewPlus tvDate;
        private TextViewPlus tvShowName;
        private ImageView episodeThumbImage;
        private RelativeLayout layout;
        private Button btnExtraDetails;

        EpisodeItemViewHolder(View v) {
            super(v);

            rootLayout = (RelativeLayout) v.findViewById(R.id.episodeLayout);
            tvTitle = (TextViewPlus) v.findViewById(R.id.title);
            tvDate =(TextViewPlus) v.findViewById(R.id.date);
            tvShowName =(TextViewPlus) v.findViewById(R.id.title1);
            episodeThumbImage =(ImageView) v.findViewById(R.id.ivEpisodeThumbImage);
            // The same view id as rootLayout, so both fields point to one layout. That layout gets
            // the watch-status background colour.
            layout = (RelativeLayout) v.findViewById(R.id.episodeLayout);
            btnExtraDetails = (Button) v.findViewById(R.id.btnExtraDetails);

        }
    }

    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextViewPlus tvSectionHeader;

        SectionHeaderViewHolder(View v) {
            super(v);
            tvSectionHeader = (TextViewPlus) v.findViewById(R.id.tv_section_header);
        }
    }

    private class SectionDividerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDivider;

        SectionDividerViewHolder(View v) {
            super(v);
            tvDivider = (TextView) v.findViewById(R.id.section_divider);
        }
    }

    private class YesterdayShowViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextViewPlus tvEpisodeTitle;
        private TextViewPlus tvShowName;
        private ImageView episodeThumbImage;
        private Button extraDetails;
        private Button btnSubscribe;

        YesterdayShowViewHolder(View v) {
            super(v);

            rootLayout = (RelativeLayout) v.findViewById(R.id.root_yesterday_show_item);
            tvEpisodeTitle = (TextViewPlus) v.findViewById(R.id.tv_yesterday_show_episode_title);
            tvShowName =(TextViewPlus) v.findViewById(R.id.tv_yesterday_show_title);
            episodeThumbImage =(ImageView) v.findViewById(R.id.iv_yesterday_show_thumb);
            extraDetails = (Button) v.findViewById(R.id.btn_yesterday_show_extra_details);
            btnSubscribe = (Button) v.findViewById(R.id.btn_subscribe_component_yesterday_show_row);

            // Visibility is set once when the holder is created, from the adapter's
            // fragmentPosition, and not on each bind.
            if (fragmentPosition == 2) {
                extraDetails.setVisibility(View.VISIBLE);
            }
            if (fragmentPosition == 1) {
                btnSubscribe.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills a show row. Language setting "2" selects the English name and channel, and any other
     * value selects Sinhala.
     */
    private void setDataToShowType(ShowItemViewHolder itemViewHolder, Show showItem) {

        if (AppHandler.getSelectedLanguage(mContext).equals("2")) {

            itemViewHolder.tvTitle.setText(showItem.getName_en());
            itemViewHolder.tvChannelName.setText(showItem.getChannel_name_en());
        } else {
            itemViewHolder.tvTitle.setText(showItem.getName_si());
            itemViewHolder.tvChannelName.setText(showItem.getChannel_name_si());
        }

        // For example, a view count of 120 gives " · 120 views". Without views the text is removed
        // from the layout altogether.
        if (showItem.getHasViews()) {
            itemViewHolder.tvViews.setText(" · " + showItem.getView_count() + " views");
            itemViewHolder.tvViews.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.tvViews.setVisibility(View.GONE);
        }

        // Subscription 0 shows the empty bookmark and 1 the filled one. Any other value keeps the
        // drawable of the recycled view.
        if (showItem.getSubscribed() == 0) {
            itemViewHolder.btnSubscribe.setBackgroundResource(R.drawable.bookmark);
        } else if (showItem.getSubscribed() == 1) {
            itemViewHolder.btnSubscribe.setBackgroundResource(R.drawable.bookmark_selected);
        }

        imageLoader.displayImage(showItem.getCover_image(), itemViewHolder.ivThumbImage, options);

        // The adapter position saved here is read back in onClick as an index into feedItems.
        itemViewHolder.rootLayout.setTag(itemViewHolder.getAdapterPosition());
        itemViewHolder.btnSubscribe.setTag(itemViewHolder.getAdapterPosition());
    }

    /**
     * Fills an episode row. The title falls back from description to an episode label to the raw
     * title, and the thumbnail comes from Dailymotion or YouTube depending on the video link
     * prefix.
     */
    private void setDataToEpisodeType(EpisodeItemViewHolder itemViewHolder, Episode episodeItem, int position){
        String languageType = AppHandler.getSelectedLanguage(mContext);
        if (languageType.equals("2")) {
            itemViewHolder.tvShowName.setText(episodeItem.getShowNameEn());
        }else {
            itemViewHolder.tvShowName.setText(episodeItem.getShowNameSi());
        }

        // The literal string "null" marks a missing description. If it is missing and the title is
        // not an integer, tvTitle shows the title itself.
        if (!episodeItem.getDescription().equals("null")) {
            itemViewHolder.tvTitle.setText(episodeItem.getDescription());
        } else if (episodeItem.hasIntegerTitle()) {
            if (languageType.equals("2")) {
                // The format gets the title and an empty string as its two arguments.
                itemViewHolder.tvTitle.setText(String.format(mContext.getResources().getString(R.string.episode_label_en), episodeItem.getTitle(), ""));
            } else {
                itemViewHolder.tvTitle.setText(String.format(mContext.getResources().getString(R.string.episode_label_si), episodeItem.getTitle(), ""));
            }
        } else {
            itemViewHolder.tvTitle.setText(episodeItem.getTitle());
        }
        // The database is opened around the watch-status lookup and closed right after. A status
        // of 1 shades the row light grey (244) and 0 keeps it white.
        dbManager.openDatabase();
        if (EpisodeDAO.getWatchStatusOfEpisode(episodeItem.getEpisode_id())==1) {
            itemViewHolder.layout.setBackgroundColor(Color.rgb(244, 244, 244));
        } else if (EpisodeDAO.getWatchStatusOfEpisode(episodeItem.getEpisode_id())==0){
            itemViewHolder.layout.setBackgroundColor(Color.rgb(255,255,255));
        }
        dbManager.closeDatabase();
       // The date is shown after a separator dot, e.g. " · " followed by the raw date string.
       itemViewHolder.tvDate.setText(" · " + episodeItem.getDate());

        // Only the first comma-separated part is used, as a YouTube video id. For example
        // "abc,def" gives "abc".
        String[] imageLink = episodeItem.getVideo_link().split(",");

        // A "dm:" prefix marks a Dailymotion video. A stored thumbnail URL is used when present
        // and non-empty.
        if (episodeItem.getVideo_link().startsWith("dm:")) {

            if((episodeItem.getThumbImage()!= null)&&(!episodeItem.getThumbImage().equals("") )) {
                imageLoader.displayImage(episodeItem.getThumbImage(), itemViewHolder.episodeThumbImage, options);

            } else {

                String url = "https://api.dailymotion.com/video/{id}?fields=thumbnail_240_url";
                // For example "dm:x9k2" splits to "x9k2", which replaces {id} in the API URL.
                url = url.replace("{id}", episodeItem.getVideo_link().split("dm:")[1]);
                // The position and the adapter are handed to the task so that the fetched
                // thumbnail can be applied to this row later.
                new GetDailyMotionThumb(episodeItem, position, this).execute(url);
            }
        } else {
            imageLoader.displayImage("http://img.youtube.com/vi/" + imageLink[0] + "/default.jpg", itemViewHolder.episodeThumbImage, options);
        }

        // Episode rows always hide the extra-details button.
        itemViewHolder.btnExtraDetails.setVisibility(View.GONE);

        itemViewHolder.rootLayout.setTag(itemViewHolder.getAdapterPosition());
    }

    /**
     * Fills a row that pairs a show with one episode. The title line is either a weekday and date
     * (fragment position 1) or an episode label with the show's view count.
     */
    private void setDataToYesterdayShowType(YesterdayShowViewHolder viewHolder, YesterdayShow yesterdayShowItem) {

        String languageType = AppHandler.getSelectedLanguage(mContext);

        Episode episodeItem = yesterdayShowItem.getEpisode();
        Show showItem = yesterdayShowItem.getShow();

        // Same bookmark rule as show rows, read from the paired show.
        if (showItem.getSubscribed() == 0) {
            viewHolder.btnSubscribe.setBackgroundResource(R.drawable.bookmark);
        } else if (showItem.getSubscribed() == 1) {
            viewHolder.btnSubscribe.setBackgroundResource(R.drawable.bookmark_selected);
        }

        if (languageType.equals("2")) {
            viewHolder.tvShowName.setText(replaceDoubleQuotes(showItem.getName_en()));
        } else {
            // Double quotes are stripped before the Sinhala name is converted.
            viewHolder.tvShowName.setText(sett.getSettString(replaceDoubleQuotes(showItem.getName_si())));
        }

        // The episode date must be "yyyy-MM-dd". In English it becomes the weekday, a comma and
        // the date reordered as dd-MM-yyyy. In Sinhala the original date string, a joining word
        // and the weekday are converted together.
        if (fragmentPosition == 1) {
            String episodeDate = yesterdayShowItem.getEpisode().getDate();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date1 = formatter.parse(episodeDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). A Monday gives 2, so index 1,
                // "MONDAY".
                int returnDay = c.get(Calendar.DAY_OF_WEEK) - 1;
                String epDate;
                if (languageType.equals("2")) {
                    epDate = DAYS_ARRAY_EN[returnDay] + ", " + new SimpleDateFormat("dd-MM-yyyy").format(date1);
                } else {
                    epDate = sett.getSettString(episodeDate + " වන " + DAYS_ARRAY_SI[returnDay]);
                }
                viewHolder.tvEpisodeTitle.setText(epDate);

            } catch (ParseException e) {
                // When parsing fails the stack trace is printed and the title text is left
                // unchanged.
                e.printStackTrace();
            }

        } else if (episodeItem.hasIntegerTitle()) {
            // Used only when the fragment is not position 1 and the episode title is an integer.
            // The label is followed by the show's view count.
            String epTitle;
            if (languageType.equals("2")) {
                epTitle = String.format(mContext.getResources().getString(R.string.episode_label_en), episodeItem.getTitle(), "");
            } else {
                epTitle = String.format(mContext.getResources().getString(R.string.episode_label_si), episodeItem.getTitle(), "");
            }

            viewHolder.tvEpisodeTitle.setText(epTitle + " · " + showItem.getView_count() + " views");
        }

        // Unlike show rows, the cover image here is a file name appended to a fixed base URL.
        imageLoader.displayImage("http://static.example/app/coverimages/" + showItem.getCover_image(), viewHolder.episodeThumbImage, options);

        // Only the root layout gets a tag. The bookmark and extra-details handlers in onClick
        // climb to an ancestor view to read this position.
        viewHolder.rootLayout.setTag(viewHolder.getAdapterPosition());
    }

    /**
     * Finds the feed item from the position tag on the clicked view or on one of its ancestors,
     * then hands it to the matching handler.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        switch (viewId) {

            case R.id.root_layout_show_item:
                handleShowTypeClickEvents((int) view.getTag());
                break;

            case R.id.episodeLayout:
                // The instanceof check keeps a tag that now points at a different item type from
                // causing a cast failure.
                if (feedItems.get((int)view.getTag()) instanceof Episode) {
                    Episode episode = (Episode) feedItems.get((int)view.getTag());
                    handleEpisodeTypeClickEvents(episode);
                }
                break;

            case R.id.btnSubscribe:

                int adapterPosition = (int) view.getTag();
                if (feedItems.get(adapterPosition) instanceof Show) {
                    Show show = (Show) feedItems.get(adapterPosition);
                    handleSubscribeShow(show, adapterPosition);
                }
                break;

            // -------------------Actions for Yesterday Show Type ----------

            case R.id.root_yesterday_show_item:
                handleYesterdayShowTypeClickEvents((int) view.getTag());
                break;

            case R.id.btn_subscribe_component_yesterday_show_row:
                // Assumes the bookmark button sits two levels below the root layout whose tag
                // holds the position. A change to the row layout's nesting would break this
                // lookup.
                int position = (int) ( (View)view.getParent().getParent() ).getTag();
                YesterdayShow yesterdayShow = (YesterdayShow) feedItems.get(position);
                Show show = yesterdayShow.getShow();
                handleSubscribeShow(show, position);
                break;

            case R.id.btn_yesterday_show_extra_details:
                // The extra-details button's direct parent must be the tagged root layout.
                int pos = (int)((View)view.getParent()).getTag();
                showPopupMenu(pos, view);
                break;
        }
    }

    /**
     * Opens the show's episode list, passing the tapped index along so it can come back with the
     * result.
     */
    private void handleShowTypeClickEvents(int index) {
        if (feedItems.get(index) instanceof Show) {
            Show show = (Show) feedItems.get(index);
            openEpisodeListActivity(show.getProgram_id(), index);
        }
    }

    /**
     * Logs a view to the server with the show id, and stores the open timestamp and a view-count
     * increment for the show. It then marks the episode as watched, or fetches and saves it as
     * watched when it is not stored yet, and starts the player. Both ids must be numeric strings,
     * or Integer.parseInt throws.
     */
    private void handleEpisodeTypeClickEvents(Episode episode) {

        if (episode != null) {

            String episodeId = episode.getEpisode_id();
            String showId = episode.getProgram_id();
            new SendServerLog().execute("http://service.example/api/add_view", showId);

            dbManager.openDatabase();
            ShowDAO.saveTimestampForShow(Integer.parseInt(showId), AppHandler.getCurrentTimestamp());
            ShowDAO.incrementViewCountForShow(showId);
            boolean episodeExists = EpisodeDAO.isEpisodeAvailable(Integer.parseInt(episodeId));

            if (episodeExists) {
                EpisodeDAO.markEpisodeAsWatched(Integer.parseInt(episodeId));

            } else {
                // The fetch runs in the background and is given both the show id and the episode
                // id.
                new SaveEpisodesToDB(mContext, FLAG_EPISODE_AS_WATCHED).
                        execute("http://service.example/api/episodes", showId, episodeId);
            }
            dbManager.closeDatabase();

            // The player gets the raw video link, including any "dm:" prefix or comma-separated
            // parts, plus the show id.
            Intent intent = new Intent(mContext, YouTubePlayerActivity.class);
            intent.putExtra("videoLink", episode.getVideo_link());
            intent.putExtra("showId", showId);
            mContext.startActivity(intent);
        }
    }

    /**
     * A yesterday row plays its paired episode, using the same path as an episode tap.
     */
    private void handleYesterdayShowTypeClickEvents(int index) {
        if (feedItems.get(index) instanceof YesterdayShow) {
            YesterdayShow yesterdayShow = (YesterdayShow) feedItems.get(index);
            handleEpisodeTypeClickEvents(yesterdayShow.getEpisode());
        }
    }

    /**
     * Toggles the show's subscription in the database. The DAO's return value decides the outcome:
     * 1 means now subscribed, 0 means now unsubscribed, and anything else shows a try-again toast
     * and changes nothing else.
     */
    public void handleSubscribeShow(Show show, int position) {

        dbManager.openDatabase();
        int status = ShowDAO.subscribeShow(Integer.parseInt(show.getProgram_id()));
        dbManager.closeDatabase();
        String languageType = AppHandler.getSelectedLanguage(mContext);

        switch (status) {
            case 1:
                // The topic is the package-style prefix plus ".show_" and the trimmed id. For
                // example id " 42" gives "lk.bhasha.rupa.show_42".
                String topic = ".show_" + show.getProgram_id().trim();
                FirebaseMessaging.getInstance().subscribeToTopic("lk.bhasha.rupa" + topic);

                show.setSubscribed(1);
                AppHandler.GoogleAnalyticSendAction(RoopaApplication.getInstance(), TAG, "Set Bookmark", "Subscribed", 1L);

                // With a feed list manager the show is inserted with argument 3, and the
                // latest-episodes fragment is told of the new state, but only when the shared
                // fragment list is non-empty. Without one, this row is redrawn and the My Shows
                // section is messaged instead.
                if (feedListManager != null) {
                    feedListManager.insertFeedItem(3, show);
                    if (HomeTabsFragment.frags != null && HomeTabsFragment.frags.size() > 0)
                        HomeTabsFragment.frags.get(HomeTabsFragment.INDEX_LATEST_EPISODES).notifyAdapter(show.getProgram_id(), 1);
                }
                else{
                    notifyItemChanged(position);
                    notifyMyShowsSection(show, 1);
                }

                if (languageType.equals("2")) {
                    // mContext must be an Activity, because it is cast for the toast.
                    AppHandler.showToast((Activity)mContext, sett.getSettString(mContext.getResources().getString(R.string.msg_add_to_my_shows_en)));
                } else {
                    AppHandler.showToast((Activity) mContext, sett.getSettString(mContext.getResources().getString(R.string.msg_add_to_my_shows_si)));
                }
                break;

            // Mirror of the subscribe case: the topic is left, the flag is cleared, analytics
            // records -1, and the same two notification paths run with state 0.
            case 0:
                String unsubscribeTopic = ".show_" + show.getProgram_id().trim();
                FirebaseMessaging.getInstance().unsubscribeFromTopic("lk.bhasha.rupa" + unsubscribeTopic);

                show.setSubscribed(0);
                AppHandler.GoogleAnalyticSendAction(RoopaApplication.getInstance(), TAG, "Set Bookmark", "Unsubscribed", -1L);

                if (feedListManager != null) {
                    feedListManager.removeItemFromFeedList(3, show);
                    if (HomeTabsFragment.frags != null && HomeTabsFragment.frags.size() > 0)
                        HomeTabsFragment.frags.get(HomeTabsFragment.INDEX_LATEST_EPISODES).notifyAdapter(show.getProgram_id(), 0);
                }
                else{
                    notifyItemChanged(position);
                    notifyMyShowsSection(show, 0);
                }

                if (languageType.equals("2")) {
                    AppHandler.showToast((Activity) mContext, sett.getSettString(mContext.getResources().getString(R.string.msg_removed_from_my_shows_en)));
                } else {
                    AppHandler.showToast((Activity) mContext, sett.getSettString(mContext.getResources().getString(R.string.msg_removed_from_my_shows_si)));
                }
                break;

            // Reached for any status other than 0 or 1.
            default:
                if (languageType.equals("2")) {
                    AppHandler.showToast((Activity) mContext, sett.getSettString(mContext.getResources().getString(R.string.msg_try_again_en)));
                } else {
                    AppHandler.showToast((Activity) mContext, sett.getSettString(mContext.getResources().getString(R.string.msg_try_again_si)));
                }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect what the adapter shows.
     */
    public ArrayList<FeedItem> getFeedItems(){   return feedItems;   }

    /**
     * Shows a one-item menu under the extra-details button, themed through a wrapped context.
     */
    private void showPopupMenu(final int position, View v) {

        // wrap the context
        Context wrapper = new ContextThemeWrapper(mContext, R.style.NewStyle);

        PopupMenu popupMenu = new PopupMenu(wrapper, v);

        popupMenu.getMenu().add("Open Show");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the episode list of the yesterday row's show. The position is the one
                // captured when the menu was built.
                openEpisodeListActivity(((YesterdayShow)feedItems.get(position)).getShow().getProgram_id(), position);
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Logs the view to the server and stores the timestamp and view-count increment before
     * starting the episode list for a result. The show id must be numeric for Integer.parseInt.
     */
    private void openEpisodeListActivity(String showId, int position) {

        new SendServerLog().execute("http://service.example/api/add_view", showId);

        dbManager.openDatabase();
        ShowDAO.saveTimestampForShow(Integer.parseInt(showId), AppHandler.getCurrentTimestamp());
        ShowDAO.incrementViewCountForShow(showId);

        // The list activity receives the show id and the feed position, the position being the
        // value that comes back with the result.
        Intent intent = new Intent(mContext, EpisodeListActivity.class);
        intent.putExtra("showId", showId);
        intent.putExtra("position", position);

        dbManager.closeDatabase();
        // Any context that is not MainActivity is cast to ShowListActivity. Each gets its own
        // request code back in onActivityResult.
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).startActivityForResult(intent, MainActivity.OPEN_EPISODE_ACTIVITY_REQUEST);
            ((MainActivity) mContext).overridePendingTransition( R.anim.activity_in, R.anim.activity_out );
        } else {
            ((ShowListActivity) mContext).startActivityForResult(intent, ShowListActivity.OPEN_EPISODE_ACTIVITY_REQUEST);
            ((ShowListActivity) mContext).overridePendingTransition( R.anim.activity_in, R.anim.activity_out );
        }
    }

    /**
     * Sends NOTIFY_CHANGE_IN_MY_SHOW_SECTION carrying the program id and the 0 or 1 state. Nothing is sent while
     * the handler is null.
     */
    private void notifyMyShowsSection(Show show, int isSubscribed) {
        if (HomeTabsFragment.mainFeedHandler != null) {
            Message message = new Message();
            message.what = HomeTabsFragment.NOTIFY_CHANGE_IN_MY_SHOW_SECTION;
            message.obj = show.getProgram_id();
            message.arg1 = isSubscribed;
            HomeTabsFragment.mainFeedHandler.sendMessage(message);
        }
    }

    /**
     * Removes every double-quote character. The text must not be null.
     */
    private String replaceDoubleQuotes(String text) {
        return text.replace("\"","");
    }
}
