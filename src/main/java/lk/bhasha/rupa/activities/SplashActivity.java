package lk.bhasha.rupa.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.db.CategoryDAO;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.util.AlarmReceiver;
import lk.bhasha.rupa.util.AppHandler;
import lk.bhasha.rupa.util.CheckForNewCategories;
import lk.bhasha.rupa.util.SaveCategoriesToDB;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Message code that the static handler reacts to; it is public so that code outside this
     * activity can post it to splashActivityHandler.
     */
    public static final int ACTION_AFTER_LOADING_DATA = 600;
    /**
     * Static, and replaced on every onCreate, so a message posted to it always reaches the most
     * recently created splash screen. It is built on the main thread, so its messages are handled
     * there.
     */
    public static Handler splashActivityHandler;
    private static final int APP_VERSION_TO_FORCE_UPDATE = 49;
    /**
     * True until the "version_47" preference is stored as true; it is read by
     * handleActivityAfterPermissionDialog and by saveForceUpdateStatusInPref.
     */
    public boolean forceUpdate;
    /**
     * Delay in milliseconds that startMainActivity waits before opening MainActivity: 1000 on a
     * normal start, 0 once the handler has received ACTION_AFTER_LOADING_DATA.
     */
    private int sleepTime = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ACTION_AFTER_LOADING_DATA:
                        sleepTime = 0;/*Don't let the splash screen sleep when returning data*/
                        // The flag is saved before MainActivity starts, so the next launch no
                        // longer treats this install as needing a forced update.
                        saveForceUpdateStatusInPref();
                        startMainActivity();
                        break;
                }
            }
        };

        TextView tvCopyrightText = (TextView) findViewById(R.id.tvCopyright);
        ImageView ivLogo = (ImageView) findViewById(R.id.imgLogo);
        if (tvCopyrightText != null) {
            tvCopyrightText.setText(String.format(getString(R.string.copyright_text), String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        }
        animateImageLogo(ivLogo);

        // This must be computed before handleActivityAfterPermissionDialog runs, because every
        // branch there reads forceUpdate.
        forceUpdate = allowForceUpdate();

        // onCreate already runs on the UI thread, so runOnUiThread executes the Runnable at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleActivityAfterPermissionDialog();
            }
        });

    }

    private void handleActivityAfterPermissionDialog() {
        // Gets the shared DBManager built on the DBHelper singleton; the database is opened and
        // closed around each query below.
        DBManager dbManager = DBManager.initializeInstance(DBHelper.getInstance(SplashActivity.this));
        /*Handle incoming data. If app is being launched from another app*/
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        if (scheme != null && scheme.equals("roopa")) {
            Uri uri = getIntent().getData();
            // Takes everything after the first colon of the URI; for example, "roopa:123" gives
            // showId "123".
            String showId = uri.toString().substring(uri.toString().indexOf(":") + 1, uri.toString().length());
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            i.putExtra("showId", showId);
            startActivity(i);
            // Finishing the splash screen keeps the back button from returning to it.
            finish();
        } else {
            // isDataAvailable is read once with the database open and then reused for every branch
            // below.
            dbManager.openDatabase();
            boolean isDataAvailable = CategoryDAO.isDataAvailable();
            dbManager.closeDatabase();
            // Covers a returning user who has local data and no pending forced update; any other
            // combination falls through to the full-load branch.
            if (!(AppHandler.getFirstTimeLoadStatus(SplashActivity.this)) && (isDataAvailable) && (!forceUpdate)) {
                if (AppHandler.isNetworkAvailable(SplashActivity.this)) {
                    if (isDataAvailable) {
                        // The check time is stored before the category check starts. On this path
                        // the method itself does not start MainActivity.
                        saveLastCheckedTimeOfUpdates();
                        new CheckForNewCategories(SplashActivity.this).execute("http://tvapi.example/api/categories");
                    } else {
                        loadShowsAndCategoryDetails();
                    }
                } else {
                    /*No network.But local data are available. Go ahead*/
                    if (isDataAvailable) {
                        startMainActivity();
                    } else {
                        /* Local data are not available.Cannot proceed*/
                        AppHandler.noDataConnection(SplashActivity.this, getSupportFragmentManager());
                    }
                }
            } else {
                /*Either new install, a forced update or there's no data. Get from URL*/
                final Intent alarmIntent = new Intent(SplashActivity.this, AlarmReceiver.class);
                // With request code 0 and no flags, the same intent gives an equal PendingIntent
                // each time, so AlarmManager replaces the earlier alarm instead of adding a new
                // one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(SplashActivity.this, 0, alarmIntent, 0);
                startAlarm(pendingIntent);/*Check details of show updates every 21.00*/

                if (AppHandler.isNetworkAvailable(SplashActivity.this)) {
                    /*Connected to the network. Show Main activity if local data can be used, otherwise load them*/
                    if ((isDataAvailable) && (!forceUpdate)) {
                        startMainActivity();
                    } else {
                        loadShowsAndCategoryDetails();
                    }
                } else {
                    AppHandler.noDataConnection(SplashActivity.this, getSupportFragmentManager());
                }
            }
        }
    }

    /**
     * Runs the delay on a new thread so the UI thread stays free, then opens MainActivity and
     * finishes the splash screen. With sleepTime 1000 the splash stays for about one second; after
     * the handler has run, it closes at once.
     */
    private void startMainActivity() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    /*Pause SplashScreen for sleepTime ms*/
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and MainActivity still starts.
                    e.printStackTrace();
                }
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        t.start();
    }

    public void startAlarm(PendingIntent pendingIntent) {
        /*Calendar for notification*/
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is the next 21:00, today's or, once that has passed, tomorrow's.
        calendar.set(Calendar.HOUR_OF_DAY, 21);/*Show updates by 21.00 everyday*/
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // For example, at 22:30 today's 21:00 has passed, so the first trigger moves to tomorrow;
        // at 20:00 it stays today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long interval = AlarmManager.INTERVAL_DAY; // 24 hours

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm is inexact and uses RTC_WAKEUP, so the system may shift each daily delivery,
        // and it can wake the device to deliver it.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
    }

    /**
     * Collects only the phone-state and contacts permissions not yet granted and asks for them in
     * one request. If none are missing, startup continues at once.
     */
    private void requestPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (/*AppCompatClass for older API*/ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (/*AppCompatClass for older API*/ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissions.size() > 0) {
            // This two-argument call goes to the framework's requestPermissions, not to this
            // no-argument method.
            requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleActivityAfterPermissionDialog();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Startup continues whether or not the user granted anything, because grantResults is
            // not examined.
            handleActivityAfterPermissionDialog();
        }
    }

    /**
     * True once at least 86,400,000 ms (one day) have passed since the stored check time. With no
     * stored time the default is now, so the result is false.
     */
    private boolean allowCheckUpdates() {
        final long ONE_DAY_IN_MILLI_SECONDS = 24 * 60 * 60 * 1000;
        long lastCheckedTime = getLastCheckedTimeOfUpdates();
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastCheckedTime) >= ONE_DAY_IN_MILLI_SECONDS;
    }

    private void saveLastCheckedTimeOfUpdates() {
        SharedPreferences sharedPreferences = getSharedPreferences("timestamp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_checked_timestamp", System.currentTimeMillis());
        editor.apply();
    }

    private long getLastCheckedTimeOfUpdates() {
        SharedPreferences sharedPreferences = getSharedPreferences("timestamp", Context.MODE_PRIVATE);
        // The default is the current time, so a missing value counts as "just checked".
        return sharedPreferences.getLong("last_checked_timestamp", System.currentTimeMillis());
    }

    /*Loads show details if data are not already available*/
    private void loadShowsAndCategoryDetails() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView progressText = (TextView) findViewById(R.id.progressText);
        // The loader receives the progress container, bar and text, in that order, so it can drive
        // the visible progress.
        View[] progressIndicators = {progressLayout, progressBar, progressText};
        new SaveCategoriesToDB(SplashActivity.this, progressIndicators).execute("http://tvapi.example/api/categories");
    }

    private void animateImageLogo(ImageView ivLogo) {
        // Fades from 20% to full opacity over 1000 ms; setFillAfter keeps the logo opaque after
        // the animation ends.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.2f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setFillAfter(true);
        ivLogo.startAnimation(fadeInAnimation);
    }

    /*Check if data update should be forced*/
    /*Force if user has an old version*/
    private boolean allowForceUpdate() {
        boolean forceUpdated;
        String lastFeUpdated = "version_47";
        SharedPreferences pref = SplashActivity.this.getSharedPreferences("preferences", MODE_PRIVATE);
        forceUpdated = pref.getBoolean(lastFeUpdated, false);
        return !forceUpdated;
    }

    /**
     * Writes the flag only when a forced update was pending; the handler calls it just before
     * opening MainActivity.
     */
    private void saveForceUpdateStatusInPref() {
        if (forceUpdate) {
            String lastFeUpdated = "version_47";
            SharedPreferences pref = SplashActivity.this.getSharedPreferences("preferences", MODE_PRIVATE);
            pref.edit().putBoolean(lastFeUpdated, true).apply();
        }
    }
}
