/*
 * Binds a ListView of shows, one row per entry, with name and channel in the chosen language, an
 * optional view count, a cover image and a bookmark button. Tapping the button toggles the
 * subscription in the database through ShowDAO. For adapters tagged "ongoing" or "ended", the
 * whole list is then reloaded from the database before a toast reports the outcome. Cover images
 * load through the process-wide Universal Image Loader, which the first adapter configures. The
 * database is opened and closed around each DAO call.
 */
package lk.bhasha.rupa.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class MainListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FeedItem> data;
	/**
	 * Shared by every instance and created lazily in getView from the context of whichever adapter
	 * first needs it.
	 */
	private static LayoutInflater inflater = null;
	private DBManager dbManager;
    /**
     * Set from the constructor tag: "ongoing" or "ended" selects which DAO query notifyAdapters
     * reruns; any other tag leaves both false, and notifyAdapters then only redraws the current
     * data.
     */
    private boolean isOngoing = false, isEndedShows =false;
	private Activity mActivity;
	public static final String TAG = MainListViewAdapter.class.getSimpleName(); //Google Analytics tag
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
    private SettRenderingEngine sett;

	public MainListViewAdapter(Context context, ArrayList<FeedItem> items,Activity activity) {
		mContext = context;
		data = items;
        // Keeps the DBManager instance only; the database is opened and closed around each DAO
        // call rather than held open.
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
		mActivity = activity;
        sett = new SettRenderingEngine(mContext);

        imageLoader = ImageLoader.getInstance();

		// ImageLoader is a process-wide singleton, so its configuration is applied only by the
		// first adapter that finds it uninitialised. Every adapter has its display options.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.fallback_img)
				.showImageOnFail(R.drawable.fallback_img)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(500))
				.displayer(new SimpleBitmapDisplayer()).build();

		if (!imageLoader.isInited()) {
			// Uses a weakly referenced memory cache and ten loader threads, and keeps one cached
			// size per image in memory.
			ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(mContext)
					.memoryCache(new WeakMemoryCache()).threadPoolSize(10)
					.denyCacheImageMultipleSizesInMemory().build();

			imageLoader.init(imageConfig);

		}
	}

	public MainListViewAdapter(Context context, ArrayList<FeedItem> items, String tag,Activity activity) {
		this(context,items,activity);
        setValuesToBooleans(tag);
	}

    private void setValuesToBooleans(String tag) {
        if(tag.equals("ongoing")){
            isOngoing = true;
        }else if(tag.equals("ended")){
            isEndedShows = true;
        }
    }

    /**
     * Reloads the whole list from the database using the show's category id parsed as an int, so a
     * bookmark change is seen in every row, then redraws.
     */
    public void notifyAdapters(Show show, int position, int value) {
        dbManager.openDatabase();
        if(isOngoing){
            this.data = ShowDAO.getOnGoingShowList(Integer.parseInt(show.getCategoryId()));
        }else if(isEndedShows){
            this.data = ShowDAO.getPastShowList(Integer.parseInt(show.getCategoryId()));
        }
        dbManager.closeDatabase();
        notifyDataSetChanged();
    }

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the FeedItem; getView reads
	 * the item from data directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		try {
			// Holder pattern: inflate and look up children only for new rows, then reuse the
			// holder stored in the row's tag.
			if (convertView == null) {
				if (inflater == null)
                    inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the layout params declared on the row's root in
                // XML are not applied.
                convertView = inflater.inflate(R.layout.component_showlist_row, null);

                viewHolder = new ViewHolderItem();
                viewHolder.tvTitle = (TextViewPlus) convertView.findViewById(R.id.tvShowTitle);
                viewHolder.tvChannelName = (TextViewPlus) convertView.findViewById(R.id.tvChannelName);
                viewHolder.tvViews = (TextViewPlus) convertView.findViewById(R.id.tvViews);
                viewHolder.ivThumbImage = (ImageView) convertView.findViewById(R.id.ivThumbImage);
                viewHolder.tvShowId = (TextView) convertView.findViewById(R.id.tvShowId);
                viewHolder.btnSubscribe = (Button) convertView.findViewById(R.id.btnSubscribe);

                convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

            // Read on every bind with default "1"; "2" selects the English name and channel, and
            // any other value selects the Sinhala ones.
            final String languageType = PreferenceManager.getDefaultSharedPreferences(mContext).getString("applicationLanguage", "1");
            // The list is typed as FeedItem, but each entry is cast to Show; any other subtype
            // throws here, and the outer catch returns the row unbound.
            final Show show = (Show) data.get(position);

            if (languageType.equals("2")) {
                viewHolder.tvTitle.setText(show.getName_en());
                viewHolder.tvChannelName.setText(show.getChannel_name_en());
            } else {
                viewHolder.tvTitle.setText(show.getName_si());
                viewHolder.tvChannelName.setText(show.getChannel_name_si());
            }

            boolean hasViews = show.getHasViews() ? true : false;
            if(hasViews) {
                // For example, a view count of 120 appears as " · 120 views".
                viewHolder.tvViews.setText(" \u00b7 "+show.getView_count() + " views");
                viewHolder.tvViews.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvViews.setVisibility(View.GONE);
            }

			viewHolder.tvShowId.setText(show.getProgram_id());
            viewHolder.btnSubscribe.setTag(position);

            // Subscribed values 0 and 1 pick the two bookmark drawables; any other value leaves
            // whatever background the recycled row had.
            if (show.getSubscribed() == 0) {
                viewHolder.btnSubscribe.setBackgroundResource(R.drawable.bookmark);
            }else if (show.getSubscribed() == 1) {
                viewHolder.btnSubscribe.setBackgroundResource(R.drawable.bookmark_selected);
            }

			// A new listener is attached on each bind and captures this row's show and position,
			// so a recycled button acts on the show it currently displays.
			viewHolder.btnSubscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

                    int result;
					dbManager.openDatabase();
					// The result is read as 1 for now subscribed and 0 for now unsubscribed; any
					// other value is treated as a failure that asks the user to try again.
					result = ShowDAO.subscribeShow(Integer.parseInt(show.getProgram_id()));
					dbManager.closeDatabase();

                    // Any result except -1 reloads the list before the toast, so ongoing or ended
                    // lists pick up the new state from the database.
                    if (result != -1) {
                        notifyAdapters(show, position, result);
                    }

                    if (result == 1) {
                        ((Button) v).setBackgroundResource(R.drawable.bookmark_selected);

                        if (languageType.equals("2")) {
                            showToast(mActivity, mContext.getResources().getString(R.string.msg_add_to_my_shows_en));
                        } else {
                            showToast(mActivity, sett.getSettString(mContext.getResources().getString(R.string.msg_add_to_my_shows_si)));
                        }

                        //Google Analytics
                        AppHandler.GoogleAnalyticSendAction(RoopaApplication.getInstance(), TAG, "Set Bookmark", "Subscribed", 1L);
					} else if (result == 0) {
						((Button) v).setBackgroundResource(R.drawable.bookmark);

                        if (languageType.equals("2")) {
                            showToast(mActivity, mContext.getResources().getString(R.string.msg_removed_from_my_shows_en));
                        } else {
                            showToast(mActivity, sett.getSettString(mContext.getResources().getString(R.string.msg_removed_from_my_shows_si)));
                        }

                        //Google Analytics
                        AppHandler.GoogleAnalyticSendAction(RoopaApplication.getInstance(), TAG, "Set Bookmark", "Unsubscribed", -1L);
                    }else{
                        if (languageType.equals("2")) {
                            showToast(mActivity, mContext.getResources().getString(R.string.msg_try_again_en));
                        } else {
                            showToast(mActivity, sett.getSettString(mContext.getResources().getString(R.string.msg_try_again_si)));
                        }
                    }

				}
			});

			// Image errors are caught separately, so the row keeps its bound text; empty or failed
			// URIs show the fallback drawable set in the options.
			if (imageLoader != null) {
				try {
					imageLoader.displayImage(show.getCover_image(),
                            viewHolder.ivThumbImage,
                            options);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolderItem {
		TextViewPlus tvTitle, tvChannelName, tvViews;
		Button btnSubscribe;
		ImageView ivThumbImage;
		TextView tvShowId;
	}

	/**
	 * Static helper that shows a short toast using the custom_toast layout and the given text; it
	 * needs only an activity, not an adapter instance.
	 */
	public static void showToast(Activity activity,String txt){

		// Get the custom_toast.xml layout
		LayoutInflater inflater = activity.getLayoutInflater();

		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		// set a message
		TextViewPlus text = (TextViewPlus) layout.findViewById(R.id.text);
		text.setText(txt);

		// Toast...
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}
}
