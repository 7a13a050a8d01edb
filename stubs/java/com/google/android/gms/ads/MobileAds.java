// Stand-in for Google Mobile Ads' MobileAds: remembers the id it was initialized with; no ad network here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = MobileAds.class.getSimpleName();

    private static String applicationId;

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
        Log.d(TAG, "initialized with " + applicationCode);
    }
}
