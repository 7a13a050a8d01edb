package lk.bhasha.sdk;

import android.content.Context;
import android.graphics.Typeface;

public class SettUtil {

    private static final String CUSTOM_FONT_ASSET = "fonts/lklug_sinhala.ttf";

    private static Typeface customFont;

    /**
     * The Sinhala font shipped in the assets, loaded on first use and kept for the process.
     */
    public static synchronized Typeface getCustomFont(Context context) {
        if (customFont == null) {
            customFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), CUSTOM_FONT_ASSET);
        }
        return customFont;
    }
}
