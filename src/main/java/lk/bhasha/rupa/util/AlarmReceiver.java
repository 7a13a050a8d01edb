/*
 * Reacts to a broadcast in one of two ways. If the intent carries a notificationId extra, it
 * cancels that notification. Otherwise it starts a background task that posts a reminder for one
 * subscribed show. That task reads the subscribed shows from the database and picks the one whose
 * stored timestamp lags the current time by the most, provided the lag is over two days. It then
 * downloads the show's cover and builds a big-picture notification whose tap and Watch action open
 * EpisodeListActivity for that show. onReceive must run first, because it sets the context,
 * database manager and notification manager fields that the task reads.
 */
package lk.bhasha.rupa.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.Show;

public class AlarmReceiver extends BroadcastReceiver {
    Context context;
    Notification.Builder mBuilder;

    /**
     * Static, so it is shared by every receiver instance; each onReceive reassigns it before
     * starting the task that posts through it.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Threshold in seconds: 172800 = 48 × 3600, the same unit as AppHandler.getCurrentTimestamp.
     */
    private final long timeStampForTwoDays = 172800;
    private DBManager dbManager;

    boolean isFirst = true;
    /**
     * Every reminder is posted under this one id, so a new reminder replaces one that is still
     * showing.
     */
    int notificationId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        dbManager = DBManager.initializeInstance(DBHelper.getInstance(context));
        this.context = context;
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notificationId extra marks a cancel request; any broadcast without it builds a new
        // reminder.
        if (intent.hasExtra("notificationId")) {
            int notiId = intent.getExtras().getInt("notificationId");
            mNotificationManager.cancel(notiId);
        } else {
            // Runs off the main thread because building the notification downloads the cover image
            // over the network.
            new Notify().execute();
        }
    }

    /**
     * Returns null when no subscribed show qualifies, and then the task posts nothing.
     */
    private Notification setBigPictureStyleNotification() {
        Notification noti = null;
        Bitmap remotePicture = null;
        Show show = getShowToNotify();
        if (show != null) {
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setBigContentTitle("Watch " + show.getName_en());
            notiStyle.setSummaryText("You missed " + show.getName_en() + " for 2 days.");

            // Any failure here (bad URL, no network, undecodable data) is printed and leaves
            // remotePicture null, so the notification is still built, only without its picture and
            // large icon.
            try (InputStream cover = (InputStream) new URL(show.getCover_image()).getContent()) {
                remotePicture = BitmapFactory.decodeStream(cover);
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent watchIntent = new Intent(context, EpisodeListActivity.class);
            watchIntent.putExtra("showId", show.getProgram_id());
            watchIntent.putExtra("imageLink", show.getCover_image());
            // The database is opened only around the type lookup and closed straight after it.
            dbManager.openDatabase();
            watchIntent.putExtra("type", ShowDAO.getShowType(show.getProgram_id()));
            dbManager.closeDatabase();
            if (AppHandler.isNetworkAvailable(context)) {
                watchIntent.putExtra("network_connection", "yes");
            } else {
                watchIntent.putExtra("network_connection", "no");
            }
            watchIntent.setAction("Watch");
            // Each reminder puts its own show into the Watch intent.
            PendingIntent piWatch = PendingIntent.getActivity(context, 0,
                    watchIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent dismissIntent = new Intent(context, AlarmReceiver.class);
            dismissIntent.putExtra("notificationId", notificationId);

            notiStyle.bigPicture(remotePicture);

            // The tap intent gets a back stack made of the parent chain declared for MainActivity,
            // with the watch intent on top.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(watchIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Moves the expanded layout object into the notification object.
            noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
                    .setLargeIcon(remotePicture)
                    .setContentIntent(resultPendingIntent)
                    .addAction(R.drawable.ic_action_play, "Watch", piWatch)
                    .setContentTitle("Watch " + show.getName_en())
                    .setContentText("You missed " + show.getName_en() + " for 2 days.")
                    .setStyle(notiStyle).build();
        }

        return noti;
    }


    /**
     * Example with the current time at 1,000,000 s: a show stamped 800,000 (diff 200,000) is
     * chosen, and one stamped 900,000 (diff 100,000) is skipped as under the threshold; on equal
     * diffs the first show seen is kept because the comparison is strict.
     */
    private Show getShowToNotify() {
        Show mostMissedShow = null;
        long currentTimestamp = AppHandler.getCurrentTimestamp();
        dbManager.openDatabase();
        ArrayList<FeedItem> shows = ShowDAO.getSubscribedShows();
        dbManager.closeDatabase();
        long maxDifference = -1;
        if (shows.size() > 0) {
            for (FeedItem singleFeedItem : shows) {
                // Each subscribed item must be a Show, or this cast throws.
                Show singleShow = (Show) singleFeedItem;
                long lastRecordedTimeStamp = singleShow.getTimeStamp();
                long diff = currentTimestamp - lastRecordedTimeStamp;
                if (diff > timeStampForTwoDays) {
                    if (maxDifference < diff) {
                        maxDifference = diff;
                        mostMissedShow = singleShow;
                    }
                }
            }
        }

        return mostMissedShow;
    }

    /* Inner class that builds and posts the notification in the background */
    private class Notify extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Running the builder here keeps its database reads and image download on the task's
            // worker thread.
            Notification noti = setBigPictureStyleNotification();
            if (noti != null) {
                mNotificationManager.notify(notificationId, noti);
            }

            return null;
        }
    }

}
