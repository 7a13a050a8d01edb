/*
 * Shows one push notification from the data and views held by a NotificationBuilder, and reports
 * "viewed" and "clicked" events to a stats endpoint. showNotification stores the builder in the
 * shared field that every other display helper reads, so it has to run before any of them. It may
 * send the view acknowledgement and clear earlier notifications, then after one second on the main
 * looper chooses the custom RemoteViews path or the stock NotificationCompat path. Both paths post
 * under the push id, so a later push with the same id replaces the shown one. Acknowledgements are
 * JSON bodies from getAppDataString, sent as POSTs through DownloadData.
 */
package lk.bhasha.sdk.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.service.DownloadData;

import org.json.JSONException;
import org.json.JSONObject;

public class BhashaNotificationManager {

    /**
     * Text used both as the reply action's button title and as the hint label of its input field.
     */
    private static final String NOTIFICATION_REPLY_LABEL = "REPLY";
    public static final String NOTIFICATION_REPLY_ACTION = "reply_action";
    /**
     * RemoteInput key under which the text typed into the inline reply is delivered to the reply
     * PendingIntent.
     */
    public static final String NOTIFICATION_REPLY_MESSAGE = "reply_message";
    /**
     * Codes written into the acknowledgement's TYPE field: 1 when the notification is posted, 2
     * when it is clicked.
     */
    private static final int NOTIFICATION_ACKNOWLEDGEMENT_VIEWED = 1;
    private static final int NOTIFICATION_ACKNOWLEDGEMENT_CLICKED = 2;

    /**
     * Assigned on each showNotification call and read later by the delayed runnable and every
     * builder helper; it carries the data, the cached bitmaps, the custom views and the small
     * icon.
     */
    private NotificationBuilder builder;

    /**
     * Stock rendering: title and body in the collapsed view, an optional expanded style, an
     * optional inline reply, then posting under the push id.
     */
    private void showDefaultNotification(Context context, PendingIntent pendingIntent) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(builder.icon)
                        .setSound(soundUri);

        // Reuses the thumbnail bitmap that NotificationBuilder may already have decoded, so the
        // image is only fetched again through AppHandler when that cache is empty.
        if (builder.thumbBitmap != null)
            mBuilder.setLargeIcon(builder.thumbBitmap);
        else
            mBuilder.setLargeIcon(AppHandler.getImageBitmap(context, builder.data.getThumb()));

        setDefaultSmallView(mBuilder);

        // The expanded style is added only when desc or cover is non-empty; otherwise the
        // notification shows just the title and body.
        if (checkIfBigViewAvailable()) {
            setDefaultBigView(context, mBuilder);
        }
        try {
            // Targets that are SupportActivity subclasses get the launcher small icon, plus an
            // inline reply on API 24 and above. If the class name does not resolve, the exception
            // is printed and the builder's icon stays.
            if (builder.data.getActivity() != null && SupportActivity.class.isAssignableFrom(Class.forName(builder.data.getActivity()))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuilder.addAction(createActionObject(context));
                }
                mBuilder.setSmallIcon(AppHandler.getIcLauncher(context));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push id doubles as the notification id, which is also what the override cancel and
        // the reply PendingIntent key on.
        manager.notify(builder.data.getPush_id(), mBuilder.build());

    }

    /**
     * The reply's PendingIntent comes from AppHandler and is keyed by push id.
     * setAllowGeneratedReplies lets the system offer suggested replies alongside typed text.
     */
    private NotificationCompat.Action createActionObject(Context context) {
        RemoteInput remoteInput = new RemoteInput.Builder(NOTIFICATION_REPLY_MESSAGE)
                .setLabel(NOTIFICATION_REPLY_LABEL)
                .build();

        return new NotificationCompat.Action.Builder(R.drawable.send_icon,
                        NOTIFICATION_REPLY_LABEL,
                        AppHandler.createActionPendingIntent(context, builder.data.getPush_id()))
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build();
    }

    /**
     * Same test as NotificationBuilder's version. For example, desc "" with cover null gives
     * false, while desc null with cover "x.jpg" gives true.
     */
    private boolean checkIfBigViewAvailable() {
        return ((builder.data.getDesc() != null && !builder.data.getDesc().equals("")) ||
                (builder.data.getCover() != null && !builder.data.getCover().equals("")));
    }

    /**
     * A null title or body is simply left unset rather than shown as empty text.
     */
    private void setDefaultSmallView(NotificationCompat.Builder mBuilder) {
        if (builder.data.getTitle() != null)
            mBuilder.setContentTitle(builder.data.getTitle());
        if (builder.data.getBody() != null)
            mBuilder.setContentText(builder.data.getBody());
    }

    /**
     * A picture style is used on API 16 and above when a cover exists. Otherwise a text style
     * shows desc, which is also the case when the big view was chosen for desc alone.
     */
    private void setDefaultBigView(Context context, NotificationCompat.Builder mBuilder) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && (builder.data.getCover() != null && !builder.data.getCover().equals(""))) {
            // Large Cover Image Style
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            if (builder.coverBitmap == null)
                bigPictureStyle.bigPicture(AppHandler.getImageBitmap(context, builder.data.getCover()));
            else
                bigPictureStyle.bigPicture(builder.coverBitmap);

            if (builder.data.getTitle() != null)
                bigPictureStyle.setBigContentTitle(builder.data.getTitle());
            if (builder.data.getBody() != null)
                bigPictureStyle.setSummaryText(builder.data.getBody());
            // The thumbnail is the expanded view's large icon; the cover stays the big picture.
            if (builder.data.getThumb() != null) {
                if (builder.thumbBitmap == null)
                    bigPictureStyle.bigLargeIcon(AppHandler.getImageBitmap(context, builder.data.getThumb()));
                else
                    bigPictureStyle.bigLargeIcon(builder.thumbBitmap);
            }
            mBuilder.setStyle(bigPictureStyle);
        } else {
            // Large Text Style
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(builder.data.getDesc());

            if (builder.data.getTitle() != null)
                bigTextStyle.setBigContentTitle(builder.data.getTitle());

            // In the text style, the thumbnail again overrides the large icon already set in
            // showDefaultNotification.
            if (builder.data.getThumb() != null) {
                if (builder.thumbBitmap == null)
                    mBuilder.setLargeIcon(AppHandler.getImageBitmap(context, builder.data.getThumb()));
                else
                    mBuilder.setLargeIcon(builder.thumbBitmap);
            }
            mBuilder.setStyle(bigTextStyle);
        }

    }

    /**
     * Custom rendering with the RemoteViews from NotificationBuilder. build only takes this path
     * after it has set view. Any exception is printed and nothing is posted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCustomNotification(Context context, PendingIntent pendingIntent) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSmallIcon(builder.icon);
            mBuilder.setAutoCancel(true);
            // Requests default sound, vibration and lights. The explicit sound below is the system
            // default notification tone.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContent(this.builder.view);
            mBuilder.setSound(soundUri);
            // The large icon here comes from the data's icon field, not from thumb as in the stock
            // path.
            mBuilder.setLargeIcon(AppHandler.getImageBitmap(context, builder.data.getIcon()));

            if (this.builder.bigView != null)
                mBuilder.setCustomBigContentView(builder.bigView);

            Notification notification = mBuilder.build();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            manager.notify(this.builder.data.getPush_id(), notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by NotificationBuilder.build. showDefault true forces the stock path, and below API
     * 16 the stock path is used regardless.
     */
    void showNotification(final Context context,
                          NotificationBuilder builder,
                          final PendingIntent pendingIntent,
                          final boolean showDefault) {

        this.builder = builder;

        // The view acknowledgement is sent before the delayed render, so it is sent even if
        // building or posting later fails.
        if (this.builder.isSendStat()) {
            this.sendViewAcknowledgementToServer(context, builder.data.getPush_id());
        }

        // Override the previous notifications if override field is set to true
        if (builder.data.getOverride()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !showDefault) {
                    showCustomNotification(context, pendingIntent);
                } else {
                    showDefaultNotification(context, pendingIntent);
                }
            }
        };
        // The runnable reads the builder field when it fires, one second from now, not at the
        // moment this method was called.
        handler.postDelayed(runnable, 1000);

    }

    /**
     * POSTs a TYPE 1 body with AppHandler's headers. The result is not inspected.
     */
    private void sendViewAcknowledgementToServer(Context context, int push_id) {
        new DownloadData(context,
                new DownloadDataBuilder()
                        .init("http://stats.example/api/core/2.1/stats/PushNotification", 0, "POST")
                        .setHeaders(AppHandler.getHeaders(context))
                        .setRawData(getAppDataString(context, push_id, NOTIFICATION_ACKNOWLEDGEMENT_VIEWED)))
                .execute();
    }

    /**
     * Public counterpart that posts a TYPE 2 body, for callers to use when the notification is
     * opened.
     */
    public void sendClickAcknowledgementToServer(Context context, int push_id) {

        new DownloadData(context,
                new DownloadDataBuilder()
                        .init("http://stats.example/api/core/2.1/stats/PushNotification", 0, "POST")
                        .setHeaders(AppHandler.getHeaders(context))
                        .setRawData(getAppDataString(context, push_id, NOTIFICATION_ACKNOWLEDGEMENT_CLICKED)))
                .execute();
    }

    /**
     * Example: push id 42 and type 2 give {"AppData":{"PUSH_ID":42,"TYPE":2,"IID":<instance
     * id>,"APP":<package name>}}. If the put fails, the printed exception leaves "{}" as the
     * result.
     */
    private String getAppDataString(Context context, int push_id, int type) {

        AppData data = new AppData();
        data.PUSH_ID = push_id;
        data.TYPE = type;
        data.IID = InstanceID.getInstance(context).getId();
        data.APP = context.getApplicationContext().getPackageName();

        JSONObject main = new JSONObject();

        try {
            main.put("AppData", new JSONObject(new Gson().toJson(data)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return main.toString();
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes the payload the
     * server receives.
     */
    private class AppData {
        int PUSH_ID, TYPE;
        String IID, APP;
    }

}
