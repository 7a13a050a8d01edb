/*
 * RecyclerView adapter that shows episode rows and, when the saved ad preference is on, a native
 * ad row at position 0. getItemCount counts every list entry, so the ad takes the slot of entry 0
 * rather than being added as an extra row. The adapter is itself the click listener for every row:
 * bind stores the position in each view's tag, and onClick reads it back either to play the
 * episode or to open a watched/unwatched menu. Watched changes are written through EpisodeDAO
 * between openDatabase and closeDatabase. When the DAO reports 1, the change is copied into the
 * Episode object, and the row is then redrawn with notifyItemChanged.
 */
package lk.bhasha.rupa.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.YouTubePlayerActivity;
import lk.bhasha.rupa.configs.ImageConfigs;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.models.Episode;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.GetDailyMotionThumb;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int EPISODE_TYPE = 1;
    private static final int NATIVE_AD_TYPE = 0;

    private static final String YOU_TUBE_PACKAGE_NAME = "com.google.android.youtube";
    /**
     * Lowest installed YouTube version code accepted by isYoutubeVersionValid.
     */
    private static final int YOU_TUBE_VERSION_CODE = 4216;

    /**
     * Held by reference; every entry that is bound as an episode row is cast to Episode.
     */
    private ArrayList<FeedItem> episodeList;
    private Context mContext;
    /**
     * The value "2" selects the English episode label; any other value uses the Sinhala label.
     */
    private String languageType;
    private SettRenderingEngine sett;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private NativeExpressAdView mNativeAdView;
    private AdRequest mAdRequest;
    /**
     * Thumbnail URL shown for episodes whose link points to an .mp4 or .m3u8 stream.
     */
    private String headerUrl;
    private DBManager dbManager;

    /**
     * Runs ImageLoader.init with the global image configuration each time an adapter is created,
     * and reuses the shared DBManager singleton for the watched-state updates.
     */
    public EpisodeListAdapter(Context context, ArrayList<FeedItem> list) {
        super();
        this.episodeList = list;
        this.mContext = context;
        languageType = AppHandler.getSelectedLanguage(context);
        sett = new SettRenderingEngine(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageConfigs.getGlobalConfig(this.mContext));
        options = ImageConfigs.getImageThumbConfigs(this.mContext, imageLoader, R.drawable.placeholder);
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == EPISODE_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.component_episodelist_row, parent, false);
            holder = new EpisodeViewHolder(view);
        } else if (viewType == NATIVE_AD_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.component_native_advance_banner_ad, parent, false);
            holder = new AdViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EpisodeViewHolder) {
            EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) holder;
            setDataToEpisodeItems(episodeViewHolder, position);
            // Listeners are attached on every bind. This works because the clicked view's tag, set
            // in setDataToEpisodeItems, identifies the row.
            episodeViewHolder.layout.setOnClickListener(this);
            episodeViewHolder.btnExtraDetails.setOnClickListener(this);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            loadMobileAd(adViewHolder.adLayout);
        }
    }

    @Override
    public int getItemCount() {
        return episodeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while the ad preference is saved as on, becomes an ad row;
        // every other position is an episode.
        return (AppHandler.getSavedAdPreference(mContext)) && position == 0 ? NATIVE_AD_TYPE : EPISODE_TYPE;
    }

    private void setDataToEpisodeItems(EpisodeViewHolder holder, int position) {
        Episode episode = (Episode) episodeList.get(position);
        // The literal text "null" means no description. The title then comes from the episode
        // number when it has one, and is the title itself otherwise.
        if (!episode.getDescription().equals("null")) {
            holder.tvTitle.setText(AppHandler.getString(mContext, episode.getDescription()));
        } else {
            if (episode.hasIntegerTitle()) {
                // The label resource is a format string filled with the numeric title; the Sinhala
                // label is passed through AppHandler.getString first.
                if (languageType.equals("2")) {
                    String episodeLabel = mContext.getResources().getString(R.string.episode_label_en);
                    holder.tvTitle.setText(String.format(episodeLabel, episode.getTitle()));
                } else {
                    String episodeLabel = AppHandler.getString(mContext, mContext.getResources().getString(R.string.episode_label_si));
                    holder.tvTitle.setText(String.format(episodeLabel, episode.getTitle()));
                }
            } else {
                holder.tvTitle.setText(episode.getTitle());
            }
        }
        // Watched rows get a light grey (244,244,244) background and unwatched rows white. Any
        // other value leaves whatever background the recycled view already had.
        if (episode.getWatched() == 1) {
            holder.layout.setBackgroundColor(Color.rgb(244, 244, 244));
        } else if (episode.getWatched() == 0) {
            holder.layout.setBackgroundColor(Color.rgb(255, 255, 255));
        }
        holder.tvDate.setText(episode.getDate());
        setThumbImage(episode, position, holder.episodeThumbImage);
        // Both clickable views carry the adapter position so that onClick can find the episode.
        holder.btnExtraDetails.setTag(position);
        holder.layout.setTag(position);
    }

    private void setThumbImage(Episode episode, int position, ImageView thumbImage) {
        String[] imageLink = episode.getVideo_link().split(",");
        try {
            if (episode.getVideo_link().startsWith("dm:")) {
                if (episode.getThumbImage() == null || episode.getThumbImage().equals("")) {
                    String url = "https://api.dailymotion.com/video/{id}?fields=thumbnail_240_url".replace("{id}", episode.getVideo_link().split("dm:")[1]);
                    // The task gets the episode, its position and this adapter, so it can update
                    // that row once the thumbnail URL is fetched.
                    new GetDailyMotionThumb(episode, position, this).execute(url);
                } else {
                    imageLoader.displayImage(episode.getThumbImage(), thumbImage, options);
                }
            } else {
                if (episode.getVideo_link().contains(".mp4") || episode.getVideo_link().contains(".m3u8")) {
                    imageLoader.displayImage(headerUrl, thumbImage, options);
                } else {
                    imageLoader.displayImage("http://img.youtube.com/vi" + "/" + imageLink[0] + "/default.jpg", thumbImage, options);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tag holds an Integer set during bind; the cast unboxes it to the row position.
        switch (v.getId()) {
            case R.id.episodeLayout:
                watchEpisode((int) v.getTag());
                break;
            case R.id.btnExtraDetails:
                showPopupMenu((int) v.getTag(), v);
                break;
        }
    }

    /**
     * Checks in a fixed order: YouTube installed, version new enough, network available; only then
     * does it mark the episode watched and start YouTubePlayerActivity with the link and program
     * id. mContext must be an EpisodeListActivity, because it is cast to one for the transition
     * and for the no-connection notice.
     */
    private void watchEpisode(int position) {
        if (isYouTubeAppInstalled()) {
            if (isYoutubeVersionValid()) {
                if (AppHandler.isNetworkAvailable(mContext)) {
                    Episode episode = (Episode) episodeList.get(position);

                    dbManager.openDatabase();
                    // The episode id is parsed as an int, so a non-numeric id throws
                    // NumberFormatException, which is not caught here. The row turns grey only
                    // when the DAO reports 1.
                    if (EpisodeDAO.markEpisodeAsWatched(Integer.parseInt(episode.getEpisode_id())) == 1) {
                        episode.setWatched(1);
                        notifyItemChanged(position);
                    }
                    dbManager.closeDatabase();

                    String videoLink = episode.getVideo_link();
                    Intent intent = new Intent(mContext, YouTubePlayerActivity.class);
                    intent.putExtra("videoLink", videoLink);
                    intent.putExtra("showId", episode.getProgram_id());
                    mContext.startActivity(intent);
                    ((EpisodeListActivity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    AppHandler.noDataConnection(mContext, ((EpisodeListActivity) mContext).getSupportFragmentManager());
                }
            } else {
                showAlertDialog("Update YouTube", "You need to update your YouTube app to watch TV shows. Please update to continue.", "Update");
            }
        } else {
            showAlertDialog("Install YouTube", "You need to install YouTube app to watch TV shows. Please install to continue.", "Install");
        }
    }

    /*Show a popup menu for marking an episodes as watched or unwatched*/
    private void showPopupMenu(final int position, View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.NewStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        final Episode episode = (Episode) episodeList.get(position);
        // The menu holds a single item, and the listener picks the action by comparing its title,
        // so these strings must match the ones checked below.
        if (episode.getWatched() == 1) {
            popupMenu.getMenu().add("Mark as unwatched");
        } else {
            popupMenu.getMenu().add("Mark as watched");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                dbManager.openDatabase();
                if (title.equals("Mark as unwatched")) {
                    if (EpisodeDAO.markEpisodeAsUnwatched(Integer.parseInt(episode.getEpisode_id())) == 1) {
                        episode.setWatched(0);
                    }
                } else if (title.equals("Mark as watched")) {
                    if (EpisodeDAO.markEpisodeAsWatched(Integer.parseInt(episode.getEpisode_id())) == 1) {
                        episode.setWatched(1);
                    }
                }
                dbManager.closeDatabase();
                // The row is redrawn even when the DAO did not report 1; in that case it simply
                // shows the unchanged state.
                notifyItemChanged(position);
                // Returns false, reporting the menu click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }


    /*Load Ad row*/
    private void loadMobileAd(NativeContentAdView layout) {
        // If both an app-install ad and a content ad are cached in the application, both are bound
        // in turn to the same view, and the content ad is bound last.
        if (((RoopaApplication) mContext.getApplicationContext()).getNativeAppInstallAdEpisodeListActivity() != null) {
            showNativeAppInstallAd(layout, ((RoopaApplication) mContext.getApplicationContext()).getNativeAppInstallAdEpisodeListActivity());
        }
        if (((RoopaApplication) mContext.getApplicationContext()).getNativeContentAdEpisodeListActivity() != null) {
            showContentAd(layout, ((RoopaApplication) mContext.getApplicationContext()).getNativeContentAdEpisodeListActivity());
        }
    }

    private void showContentAd(NativeContentAdView adView, NativeContentAd contentAd) {
        TextView headlineView = (TextView) adView.findViewById(R.id.tv_ad_title);
        headlineView.setText(contentAd.getHeadline());
        adView.setHeadlineView(headlineView);
        TextView tvAdAdvertiser = (TextView) adView.findViewById(R.id.tv_ad_advertiser);
        TextView tvAdBody = (TextView) adView.findViewById(R.id.tv_ad_body);
        ImageView imgAdLogo = (ImageView) adView.findViewById(R.id.img_ad_logo);

        String advertiser = (String) contentAd.getAdvertiser();
        if (advertiser != null) {
            tvAdAdvertiser.setText(advertiser);
        }
        adView.setAdvertiserView(tvAdAdvertiser);

        String adBody = (String) contentAd.getBody();
        if (adBody != null) {
            tvAdBody.setText(adBody);
        }
        adView.setBodyView(tvAdBody);

        // Uses the ad's first image as the logo; an ad with an empty image list makes get(0)
        // throw.
        NativeAd.Image imgLogo = contentAd.getImages().get(0);
        if (imgLogo != null) {
            imgAdLogo.setImageDrawable(imgLogo.getDrawable());
        }
        adView.setLogoView(imgAdLogo);
        // Detaches the ad view from its parent, when that parent is a ViewManager, before
        // attaching the ad.
        ViewParent parentLayout = adView.getParent();
        if (parentLayout instanceof ViewManager) {
            ViewManager viewManager = (ViewManager) parentLayout;
            viewManager.removeView(adView);
        }
        adView.setNativeAd(contentAd);
    }

    private void showNativeAppInstallAd(NativeContentAdView adView, NativeAppInstallAd appInstallAd) {
        String headLine = (String) appInstallAd.getHeadline();
        TextView headlineView = (TextView) adView.findViewById(R.id.tv_ad_title);
        headlineView.setText(headLine);
        adView.setHeadlineView(headlineView);
        // For app-install ads, the advertiser slot is cast to Button and shows the call-to-action
        // text. showContentAd casts the same id to TextView, which also holds for a Button.
        Button tvAdAdvertiser = (Button) adView.findViewById(R.id.tv_ad_advertiser);
        TextView tvAdBody = (TextView) adView.findViewById(R.id.tv_ad_body);
        ImageView imgAdLogo = (ImageView) adView.findViewById(R.id.img_ad_logo);

        String callToAction = (String) appInstallAd.getCallToAction();
        if (callToAction != null) {
            tvAdAdvertiser.setText(callToAction);
        }
        adView.setAdvertiserView(tvAdAdvertiser);

        String adBody = (String) appInstallAd.getBody();
        if (adBody != null) {
            tvAdBody.setText(adBody);
        }
        adView.setBodyView(tvAdBody);

        NativeAd.Image imgLogo = appInstallAd.getImages().get(0);
        if (imgLogo != null) {
            imgAdLogo.setImageDrawable(imgLogo.getDrawable());
        }
        adView.setLogoView(imgAdLogo);
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Caches the row's child views so that bind does not repeat findViewById.
     */
    private class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private TextViewPlus tvTitle, tvDate;
        private ImageView episodeThumbImage;
        private Button btnExtraDetails;
        private RelativeLayout layout;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            btnExtraDetails = (Button) itemView.findViewById(R.id.btnExtraDetails);
            tvTitle = (TextViewPlus) itemView.findViewById(R.id.title);
            tvDate = (TextViewPlus) itemView.findViewById(R.id.date);
            episodeThumbImage = (ImageView) itemView.findViewById(R.id.ivEpisodeThumbImage);
            layout = (RelativeLayout) itemView.findViewById(R.id.episodeLayout);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {

        private NativeContentAdView adLayout;

        AdViewHolder(View itemView) {
            super(itemView);
            // The ad layout must contain a NativeContentAdView with id ad_layout, or this cast
            // fails.
            adLayout = (NativeContentAdView) itemView.findViewById(R.id.ad_layout);
        }
    }

    /**
     * True when the installed version code is at least 4216; for example, 4215 gives false.
     */
    private boolean isYoutubeVersionValid() {
        boolean isVersionValid = false;
        int youTubeVersionCode = com.google.android.youtube.player.YouTubeIntents.getInstalledYouTubeVersionCode(mContext);
        if (youTubeVersionCode >= YOU_TUBE_VERSION_CODE) {
            isVersionValid = true;
        }
        return isVersionValid;
    }

    private boolean isYouTubeAppInstalled() {
        return com.google.android.youtube.player.YouTubeIntents.isYouTubeInstalled(mContext);
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back; the positive button
     * always opens the YouTube store page, whatever action text it shows.
     */
    private void showAlertDialog(final String title, String msg, String action) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openYoutubeInPlayStore();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void openYoutubeInPlayStore() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOU_TUBE_PACKAGE_NAME)));
        } catch (android.content.ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + YOU_TUBE_PACKAGE_NAME)));
        }
    }
}
