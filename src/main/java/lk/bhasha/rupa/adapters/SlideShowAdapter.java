package lk.bhasha.rupa.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.configs.ImageConfigs;
import lk.bhasha.rupa.models.Show;

/**
 * Pages of the banner slide show: one cover image per show. Tapping a page opens the episode list
 * of that show.
 */
public class SlideShowAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Show> shows;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SlideShowAdapter(Context context, ArrayList<Show> shows) {
        this.mContext = context;
        this.shows = shows;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageConfigs.getGlobalConfig(mContext));
        options = ImageConfigs.getImageThumbConfigs(mContext, imageLoader, R.drawable.placeholder);
    }

    @Override
    public int getCount() {
        return shows.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Show show = shows.get(position);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(show.getCover_image(), imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEpisodeListActivity(show.getProgram_id());
            }
        });

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * MainActivity gets the bookmark change back with its request code, as from its feed rows.
     * Other screens just open the episode list.
     */
    private void openEpisodeListActivity(String showId) {
        Intent intent = new Intent(mContext, EpisodeListActivity.class);
        intent.putExtra("showId", showId);
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).startActivityForResult(intent, MainActivity.OPEN_EPISODE_ACTIVITY_REQUEST);
            ((MainActivity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            mContext.startActivity(intent);
        }
    }
}
