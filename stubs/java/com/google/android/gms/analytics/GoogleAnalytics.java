// Stand-in for Google Analytics' GoogleAnalytics: makes trackers that keep their hits in memory; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static final String TAG = GoogleAnalytics.class.getSimpleName();

    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One instance per application object.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        // Swaps in a new instance when the application context differs; the real class keeps one
        // instance per process.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * The tracker's id is the config's &lt;string name="ga_trackingId"&gt;; null if it has none.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            // Only ga_trackingId is read; any other settings in the config are ignored here.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "could not read tracker config " + configResId, e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
