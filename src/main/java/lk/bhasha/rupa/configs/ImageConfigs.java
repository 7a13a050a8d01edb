package lk.bhasha.rupa.configs;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Universal Image Loader settings shared by the screens and adapters.
 */
public class ImageConfigs {

    /**
     * Loader configuration; ImageLoader.init keeps only the first one it is given.
     */
    public static ImageLoaderConfiguration getGlobalConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(10)
                .denyCacheImageMultipleSizesInMemory()
                .build();
    }

    /**
     * Display options for thumbnails and covers: the placeholder shows while loading, for an empty
     * link and on failure. The loader is initialised first if nobody has done it yet.
     */
    public static DisplayImageOptions getImageThumbConfigs(Context context, ImageLoader imageLoader, int placeholder) {
        if (!imageLoader.isInited()) {
            imageLoader.init(getGlobalConfig(context));
        }
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
}
