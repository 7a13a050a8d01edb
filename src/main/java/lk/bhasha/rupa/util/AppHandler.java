/*
 * Static helpers shared across the app, grouped around a few concerns. Network state is checked
 * through the connectivity service. Times are produced both as epoch seconds and as "yyyy-MM-dd
 * HH:mm:ss" strings in Asia/Colombo time, some of them stored in the "timestamp" preferences.
 * Other helpers send analytics hits, read and write settings in the default and "preferences"
 * stores, serialize objects to app-private files, size and advance the slide-show pager, and fill
 * empty-screen and native-ad views. The only state kept between calls is the rendering engine,
 * created on first use by getString.
 */
package lk.bhasha.rupa.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.activities.PreferenceActivity;
import lk.bhasha.rupa.activities.SplashActivity;
import lk.bhasha.rupa.adapters.SlideShowAdapter;
import lk.bhasha.rupa.configs.RoopaApplication;
import lk.bhasha.rupa.models.AlertDialogData;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class AppHandler {
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    private static final String TIMEZONE_SL = "Asia/Colombo";
    /**
     * Created lazily by getString and kept for later calls, holding the context it was first built
     * with.
     */
    private static SettRenderingEngine renderingEngine;



    public static boolean isNetworkAvailable(Context mContext) {
        boolean haveConnectedWifi = false, haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A network counts only if its type name is WIFI or MOBILE and it is connected; any other
        // type is ignored even when connected.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        if (haveConnectedWifi || haveConnectedMobile)
            return true;
        return false;
    }


    /** internet connectivity is lost show a non closable dialog */
    public static void noDataConnection(final Context context, FragmentManager fragmentManager) {

        AlertDialogData data = new AlertDialogData(context);
        String msg = "";
        String positiveBtnLabel = "";
        // Language "2" picks the _en strings; any other value, including the default "1", picks
        // the _si strings.
        if (getSelectedLanguage(context).equals("2")) {
            msg = context.getString(R.string.dialog_msg_no_internet_en);
            positiveBtnLabel = context.getString(R.string.dialog_ok_button_label_en);
        } else {
            positiveBtnLabel = context.getString(R.string.dialog_ok_button_label_si);
            msg = context.getString(R.string.dialog_msg_no_internet_si);
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    // Only a SplashActivity is finished on OK; in any other screen the dialog just
                    // closes.
                    if (context instanceof SplashActivity) {
                        ((Activity) context).finish();
                    }
                }
            }
        };

        data.setAlertMessage(msg);
        data.setPositiveBtnLabel(positiveBtnLabel);
        data.setListener(listener);
        CustomAlertDialog dialog = CustomAlertDialog.getInstance(data);
        // Made non-cancelable, so Back and outside taps do not close it and only the OK button
        // does.
        dialog.setCancelable(false);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(dialog, "no_internet_dialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of it not being restored afterwards.
        ft.commitAllowingStateLoss();


    }


    /**
     * @return the current device time in seconds
     */
    public static long getCurrentTimestamp() {

        // Integer division truncates, e.g. 5,999 ms gives 5 s; AlarmReceiver compares its stored
        // show timestamps against this seconds value.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * @param localDate - the local date (in UTC)
     * @return a string that represents the local date in the Sri-Lankan time zone (Asia/Colombo)
     */
    private static String convertToSriLankanTimeZone(Date localDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS,
                Locale.getDefault());
        // The Date is an instant, so setting the formatter's zone makes the text show Colombo
        // wall-clock time whatever the device zone is.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_SL));
        return simpleDateFormat.format(localDate.getTime());
    }

    public static Bitmap takeScreenshot(AppCompatActivity activity) {
        View view = activity.findViewById(android.R.id.content);
        Bitmap bitmap = null;
        if (view != null) {
            View rootView = view.getRootView();
            // The drawing cache stays enabled after this call, and the returned bitmap comes from
            // that cache rather than a separate capture; it is null if the content view is
            // missing.
            rootView.setDrawingCacheEnabled(true);
            bitmap = rootView.getDrawingCache();

        }
        return bitmap;
    }


    public static void GoogleAnalyticSendAction(RoopaApplication controller, String TAG, String action, String lable) {
        // This overload neither enables advertising-ID collection nor sets a value, unlike the
        // five-argument version below.
        Tracker t = controller.getTracker(RoopaApplication.TrackerName.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction(action).setLabel(lable).build());
    }

    public static void GoogleAnalyticSendAction(RoopaApplication controller, String TAG, String action, String lable, long value) {

        Tracker t = controller.getTracker(RoopaApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction(action).setLabel(lable).setValue(value).build());
    }

    public static void GoogleAnalyticSendView(RoopaApplication controller, String screenName) {
        // Get tracker.
        Tracker t = controller.getTracker(RoopaApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        // Set screen name.
        t.setScreenName(screenName);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void showToast(Activity activity, String txt) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The custom_toast layout must contain a TextViewPlus with id text, or the cast below
        // fails.
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        TextViewPlus text = (TextViewPlus) layout.findViewById(R.id.text);
        text.setText(txt);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    static void writeOnFile(Context context, String fileName, Object obj) {
        if (context != null) {
            // MODE_PRIVATE replaces any existing file of that name; obj must be Serializable,
            // otherwise writeObject throws an IOException that is only printed.
            try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(obj);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the context is null, the file is missing, or the data can't be read or its
     * class isn't found, so callers cannot tell a failure apart from a stored null.
     */
    public static Object readFromFile(Context context, String fileName) {
        Object obj = null;
        if (context != null) {
            try (FileInputStream fis = context.openFileInput(fileName);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                obj = is.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static void showSnackBar(final View view, final String message, final int duration) {

        Snackbar.make(view, message, duration).show();
    }


    static String getEpisodeSyncTime() {
        Date currentDate = new Date(System.currentTimeMillis());
        return convertToSriLankanTimeZone(currentDate);

    }

    static void saveCategorySyncTime(Context context) {
        // Mode 0 is MODE_PRIVATE; the category and show sync times share this "timestamp" file
        // under separate keys.
        SharedPreferences sharedPreferences = context.getSharedPreferences("timestamp", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Date currentDate = new Date(System.currentTimeMillis());
        String timestamp = convertToSriLankanTimeZone(currentDate);
        editor.putString("category_timestamp", timestamp);
        // commit writes synchronously, unlike saveAdPreference, which uses apply.
        editor.commit();

    }

    static void saveShowsSyncTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("timestamp", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("show_timestamp", convertToSriLankanTimeZone(new Date(System.currentTimeMillis())));
        editor.commit();
    }

    /**
     * The result is formatted in Asia/Colombo time, the same as getEpisodeSyncTime.
     */
    static String getCurrentSriLankanTime() {
        Date currentDate = new Date(System.currentTimeMillis());
        return convertToSriLankanTimeZone(currentDate);

    }

    /**
     * The context must be a MainActivity; any other type starts the settings screen and then
     * throws at the cast, and MainActivity is finished so settings replaces it.
     */
    public static void openSettings(Context context) {
        Intent i = new Intent(context, PreferenceActivity.class);
        context.startActivity(i);
        ((MainActivity) context).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        ((MainActivity) context).finish();

    }


    /**
     * get width of the device display
     */
    private static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // API 12 and up use getSize; older levels fall back to the deprecated Display.getWidth.
        if (Build.VERSION.SDK_INT > 11) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * jump to a random page and give the slide show pager a 16:9 height for the device width
     */
    public static void setHeightToSlideShowAdapter(Context context, int showListSize, ViewPager slidingImageViewPager) {

        Random rn = new Random();
        // nextInt(showListSize) gives a page index, 0..showListSize - 1; 5 shows give 0–4. It
        // throws if showListSize is not positive.
        int randomNum = rn.nextInt(showListSize);
        slidingImageViewPager.setCurrentItem(randomNum, true);
        int deviceWidth = getWidth(context);
        // Integer math gives a 16:9 box, e.g. width 1080 gives 1080 × 9 / 16 = 607 (607.5
        // truncated).
        int height = (deviceWidth * 9 / 16);
        try {
            // The new params match the pager's current parent type; any non-LinearLayout params
            // get CollapsingToolbarLayout params.
            if (slidingImageViewPager.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                slidingImageViewPager.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth, height));
            } else {
                slidingImageViewPager.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(deviceWidth, height));
            }
            slidingImageViewPager.requestLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public static void next(SlideShowAdapter slideShowAdapter, ViewPager slidingImageViewPager) {
        if (slideShowAdapter != null) {
            int current = slidingImageViewPager.getCurrentItem();
            // Wraps from the last page to the first: with 5 pages, page 4 goes to 0 and page 2
            // goes to 3; a null adapter makes this a no-op.
            if (current == slideShowAdapter.getCount() - 1) {
                slidingImageViewPager.setCurrentItem(0, true);
            } else {
                slidingImageViewPager.setCurrentItem(current + 1, true);
            }

        }
    }

    public static String getSelectedLanguage(Context context) {
        // Returns "1" when no language has been saved; noDataConnection treats only "2" as
        // English.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("applicationLanguage", "1");
    }


    public static void saveAdPreference(Context context, boolean adPreference) {
        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ad_preference", adPreference);
        // apply saves asynchronously; getSavedAdPreference reads the same key and file.
        editor.apply();
    }

    public static boolean getSavedAdPreference(Context context) {
        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved yet.
        return sp.getBoolean("ad_preference", true);
    }

    public static boolean getFirstTimeLoadStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Only read here and defaults to true; the flag is written elsewhere.
        return sp.getBoolean("firstTimeLoad", true);
    }


    public static void showMessageForEmptyScreen(Context context, ViewGroup rootLayout, int drawableId, String message, String buttonLabel, View.OnClickListener clickListener, boolean isCenterInParent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the root but attachToRoot false gives the view params generated by
        // rootLayout without attaching it; the casts below need rootLayout to be a RelativeLayout.
        View tempView = inflater.inflate(R.layout.component_message, rootLayout, false);
        if (isCenterInParent) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tempView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            tempView.setLayoutParams(layoutParams);
        }
        rootLayout.addView(tempView);
        ImageView ivMsgIcon = (ImageView) tempView.findViewById(R.id.iv_message_icon_component_message);
        TextViewPlus tvMessage = (TextViewPlus) tempView.findViewById(R.id.tv_message_component_message);
        Button btnTryAgain = (Button) tempView.findViewById(R.id.btn_try_again_component_message);
        // With no listener the button is hidden and buttonLabel is ignored.
        if (clickListener == null) {
            btnTryAgain.setVisibility(View.GONE);
        } else {
            btnTryAgain.setText(buttonLabel);
            btnTryAgain.setOnClickListener(clickListener);
        }
        ivMsgIcon.setImageResource(drawableId);
        tvMessage.setText(message);

    }

    public static Drawable getDrawable(Context context, int drawableReference) {
        Drawable drawable;
        // API 21 and up use the theme-aware overload with no theme; older levels use the
        // deprecated one.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = context.getResources().getDrawable(drawableReference, null);
        } else {
            drawable = context.getResources().getDrawable(drawableReference);
        }
        return drawable;
    }


    /**
     * populate a NativeContentAdView (with its children views) with the given NativeContentAd
     *
     * @param parent      - parent container view
     * @param contentAd - the NativeContentAd that will be inflated
     */
    public static void showContentAd(ViewGroup parent, NativeContentAd contentAd) {

        // inflate the base layout resource file
        NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_native_advance_banner_ad, parent, false);


        // get references to the inflated ad assets
        TextView headlineView = (TextView) adView.findViewById(R.id.tv_ad_title);
        headlineView.setText(contentAd.getHeadline());
        adView.setHeadlineView(headlineView);

        TextView tvAdAdvertiser = (TextView) adView.findViewById(R.id.tv_ad_advertiser);
        TextView tvAdBody = (TextView) adView.findViewById(R.id.tv_ad_body);
        ImageView imgAdLogo = (ImageView) adView.findViewById(R.id.img_ad_logo);

        // The advertiser and body views are registered with the ad view even when their text is
        // null; they then keep the layout's default text.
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

        // Takes the first image as the logo, so the ad must supply at least one image or get(0)
        // throws.
        NativeAd.Image imgLogo = contentAd.getImages().get(0);
        if (imgLogo != null) {
            imgAdLogo.setImageDrawable(imgLogo.getDrawable());
        }
        adView.setLogoView(imgAdLogo);

        ViewParent parentLayout = adView.getParent();
        if (parentLayout instanceof ViewManager) {
            ViewManager viewManager = (ViewManager) parentLayout;
            viewManager.removeView(adView);
        }

        // assign values for the assets with the ad content
        adView.setNativeAd(contentAd);

        parent.addView(adView);
    }



    public static void showNativeAppInstallAd(ViewGroup parent, NativeAppInstallAd appInstallAd) {

        // inflate the base layout resource file
        NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_native_advance_banner_ad, parent, false);


        // get references to the inflated ad assets
        String headLine = (String) appInstallAd.getHeadline();
        TextView headlineView = (TextView) adView.findViewById(R.id.tv_ad_title);
        headlineView.setText(headLine);
        adView.setHeadlineView(headlineView);

        // Here the tv_ad_advertiser view is cast to Button and shows the call-to-action text
        // instead of an advertiser name.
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

        // As in showContentAd, at least one image is required for get(0).
        NativeAd.Image imgLogo = appInstallAd.getImages().get(0);
        if (imgLogo != null) {
            imgAdLogo.setImageDrawable(imgLogo.getDrawable());
        }
        adView.setLogoView(imgAdLogo);

        // assign values for the assets with the ad content
        adView.setNativeAd(appInstallAd);

        parent.addView(adView);
    }


    /**
     * On API levels below 21 (Lollipop) the string is converted with SettRenderingEngine,
     * otherwise it is returned unchanged.
     *
     * @param context - context
     * @param value - input string
     * @return      - the resultant string depending on the api level
     */
    public static String getString(Context context, String value) {
        if (Build.VERSION.SDK_INT < 21) {
            // Built once with the first context passed in; later calls reuse it even if their
            // context differs.
            if (renderingEngine == null) {
                renderingEngine = new SettRenderingEngine(context);
            }
          return renderingEngine.getSettString(value);
        }
        return value;
    }
}
