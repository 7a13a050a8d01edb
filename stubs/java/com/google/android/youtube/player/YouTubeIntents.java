// Stand-in for the YouTube Android Player API's YouTubeIntents: reads the YouTube app's install from the PackageManager.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class YouTubeIntents {

    private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";

    public static boolean isYouTubeInstalled(Context context) {
        return getYouTubePackageInfo(context) != null;
    }

    /**
     * -1 when the YouTube app is not installed.
     */
    public static int getInstalledYouTubeVersionCode(Context context) {
        PackageInfo packageInfo = getYouTubePackageInfo(context);
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    private static PackageInfo getYouTubePackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
