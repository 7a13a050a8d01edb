/*
 * Turns incoming push data into a notification request and then hands itself to
 * BhashaNotificationManager. A constructor takes either a NotificationData or a string map parsed
 * by Gson, then computes the default PendingIntent and icons. Fluent setters may replace the
 * views, icon, intent or stats flag before build. build picks custom RemoteViews rendering when
 * AppHandler.checkIfSinhala matches the title, body or desc and the data is not marked default;
 * otherwise it uses the stock style. The custom views draw text into bitmaps through
 * AppHandler.drawText and cache the decoded thumb and cover in package fields that the manager
 * reuses.
 */
package lk.bhasha.sdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Map;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.NotificationData;
import lk.bhasha.sdk.model.SupportChat;

import org.json.JSONObject;

public class NotificationBuilder {

    /**
     * Intent extra carrying the push id to the activity the notification opens.
     */
    public static final String NOTIFICATION_PUSH_ID = "notification_push_id";
    /**
     * Parameters key whose value, for a SupportActivity target, is stored as an incoming support
     * chat message.
     */
    public static final String NOTIFICATION_SUPPORT_REPLY = "reply";

    private Context context;
    private int default_thumb;
    /**
     * Package-private so BhashaNotificationManager can read the data, views, bitmaps and icon
     * directly.
     */
    NotificationData data;

    RemoteViews view = null;
    RemoteViews bigView = null;
    /**
     * Filled lazily the first time a view needs them. A non-null value is reused instead of being
     * fetched again.
     */
    Bitmap coverBitmap, thumbBitmap;
    int icon;

    private PendingIntent pendingIntent = null;
    /**
     * Defaults to true, so a view acknowledgement is sent unless the caller turns it off with
     * sendNotificationStat(false).
     */
    private boolean sendStat = true;

    public NotificationBuilder(Context context, NotificationData data) {
        this.context = context;
        this.data = data;
        this.setDefaultItems();
    }

    /**
     * The map's values are all strings, so it goes through JSONObject to Gson, with boolean fields
     * parsed by BooleanTypeAdapter.
     */
    public NotificationBuilder(Context context, final Map<String, String> jsonData) {

        this.context = context;

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        final Gson gson = gsonBuilder.create();
        data = gson.fromJson(new JSONObject(jsonData).toString(), NotificationData.class);

        this.setDefaultItems();
    }

    /**
     * Runs after data is set because createPendingIntent reads it. A later setPendingIntent call
     * replaces this default.
     */
    private void setDefaultItems() {
        pendingIntent = createPendingIntent();
        default_thumb = AppHandler.getIcLauncher(context);
        this.icon = AppHandler.getIcLauncher(context);
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setDefaultThumb(int default_thumb) {
        this.default_thumb = default_thumb;
        return this;
    }

    public NotificationBuilder setCollapsedView(RemoteViews collapsedView) {
        this.view = collapsedView;
        return this;
    }

    public NotificationBuilder setBigView(RemoteViews bigView) {
        this.bigView = bigView;
        return this;
    }

    /**
     * Builds the views immediately, which fetches the thumb and, if desc or cover is set, the
     * cover at this point rather than in build.
     */
    public NotificationBuilder setDefaultViews() {
        this.view = setDefaultCollapsedView(context);
        if (checkIfBigViewAvailable()) {
            this.bigView = setDefaultBigView(context);
        }
        return this;
    }

    public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public NotificationBuilder sendNotificationStat(boolean stat) {
        this.sendStat = stat;
        return this;
    }

    /**
     * Nothing is shown when the title is null or empty. Views already set by the caller are kept;
     * only missing ones are defaulted.
     */
    public void build() {
        if (data.getTitle() != null && !data.getTitle().equals("")) {
            if (checkIfSinhalaText() && !data.isDefault()) {

                if (this.view == null)
                    this.view = setDefaultCollapsedView(context);

                if (this.bigView == null && checkIfBigViewAvailable())
                    this.bigView = setDefaultBigView(context);

                if (this.view != null)
                    new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);

            } else
                new BhashaNotificationManager().showNotification(context, this, pendingIntent, true);
        }
    }

    private boolean checkIfSinhalaText() {
        return AppHandler.checkIfSinhala(data.getTitle()) || AppHandler.checkIfSinhala(data.getBody()) || AppHandler.checkIfSinhala(data.getDesc());
    }

    private boolean checkIfBigViewAvailable() {
        return ((data.getDesc() != null && !data.getDesc().equals("")) || (data.getCover() != null && !data.getCover().equals("")));
    }

    /**
     * Uses the thumb layout only when a thumb URL exists and its bitmap decodes. For example,
     * thumb "" or a failed fetch falls back to the icon layout, filled with default_thumb.
     */
    private RemoteViews setDefaultCollapsedView(Context context) {
        int layout_id;
        if (data.getThumb() != null && !data.getThumb().equals("")) {
            if (thumbBitmap == null)
                thumbBitmap = AppHandler.getImageBitmap(context, data.getThumb());

            if (thumbBitmap == null) {
                layout_id = R.layout.custom_notification_collapsed_icon;
            } else
                layout_id = R.layout.custom_notification_collapsed;

        } else
            layout_id = R.layout.custom_notification_collapsed_icon;

        return setRemoteView(context, layout_id, thumbBitmap, data.getTitle(), data.getBody(), false);
    }

    /**
     * Uses the cover layout only for a non-empty cover whose bitmap decoded. Otherwise it uses an
     * expanded layout drawing title and desc, chosen by the same thumb rule as the collapsed view.
     */
    private RemoteViews setDefaultBigView(Context context) {
        RemoteViews view;

        String cover = data.getCover();
        if (coverBitmap == null)
            coverBitmap = AppHandler.getImageBitmap(context, cover);

        if (data.getCover() != null && !data.getCover().equals("") && coverBitmap != null) {
            view = setRemoteView(context, R.layout.custom_notification_cover, null, data.getTitle(), data.getBody(), true);
            view.setImageViewBitmap(R.id.img_notification_cover, coverBitmap);
        } else {
            int layout_id;
            if (data.getThumb() != null && !data.getThumb().equals("")) {
                if (thumbBitmap == null)
                    thumbBitmap = AppHandler.getImageBitmap(context, data.getThumb());

                if (thumbBitmap == null) {
                    layout_id = R.layout.custom_notification_expanded_icon;
                } else
                    layout_id = R.layout.custom_notification_expanded;

            } else
                layout_id = R.layout.custom_notification_expanded_icon;

            view = setRemoteView(context, layout_id, thumbBitmap, data.getTitle(), data.getBody(), data.getDesc());
        }

        return view;
    }

    /**
     * Sizes the bitmap from the view's layout params, which must be positive pixel values.
     * createBitmap throws for zero or negative sizes, including MATCH_PARENT and WRAP_CONTENT.
     */
    public static Bitmap loadBitmapFromView(View v) {
        int width = v.getLayoutParams().width;
        int height = v.getLayoutParams().height;
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at its current bounds so that draw renders with a valid layout.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Collapsed and cover variant: the title is drawn at 20 and the body at 16, and is_cover is
     * passed through only for the title.
     */
    private RemoteViews setRemoteView(Context context, int layout_id, Bitmap thumb, String title, String body, boolean is_cover) {
        RemoteViews view = setRemoteView(context, layout_id, thumb);
        view.setImageViewBitmap(R.id.img_notification_title, AppHandler.drawText(context, title, 20, is_cover, 2));
        view.setImageViewBitmap(R.id.img_notification_message, AppHandler.drawText(context, body, 16, false, 1));
        return view;
    }

    /**
     * Expanded variant: draws the title at 22 and desc at 18 into img_notification_desc. The body
     * argument is not drawn here.
     */
    private RemoteViews setRemoteView(Context context, int layout_id, Bitmap thumb, String title, String body, String desc) {
        RemoteViews view = setRemoteView(context, layout_id, thumb);
        view.setImageViewBitmap(R.id.img_notification_title, AppHandler.drawText(context, title, 22, true, 0));
        view.setImageViewBitmap(R.id.img_notification_desc, AppHandler.drawText(context, desc, 18, false, 0));
        return view;
    }

    /**
     * Shared base for the three layouts: the thumb slot shows the bitmap when present, else the
     * default_thumb resource, which is the launcher icon unless setDefaultThumb changed it.
     */
    private RemoteViews setRemoteView(Context context, int layout_id, Bitmap bitmap) {
        RemoteViews view = new RemoteViews(context.getPackageName(), layout_id);
        if (bitmap != null) {
            view.setImageViewBitmap(R.id.img_notification_thumb, bitmap);
        } else
            view.setImageViewResource(R.id.img_notification_thumb, this.default_thumb);

        return view;
    }

    /**
     * Target order: a non-empty url opens as ACTION_VIEW on its URL-decoded form; otherwise a
     * named activity opens with ACTION_SEND; otherwise the app's launch intent is used. A failed
     * decode or class lookup keeps the launch intent.
     */
    private PendingIntent createPendingIntent() {
        Class clazz = null;

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());

        if (data.getUrl() != null && !data.getUrl().equals("")) {

            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(data.getUrl(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (data.getActivity() != null) {

            try {
                clazz = Class.forName(data.getActivity());
                intent = new Intent(context, clazz);
                intent.setAction(Intent.ACTION_SEND);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target activity
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NOTIFICATION_PUSH_ID, data.getPush_id());

        // Parameters hold a JSON object of strings, and each entry becomes a string extra. For
        // example, {"reply":"Hi"} with a SupportActivity target adds the extra reply=Hi and saves
        // "Hi" as a chat.
        if (data.getParameters() != null && !data.getParameters().equals("")) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Gson gson = new Gson();
            Map<String, String> myMap = gson.fromJson(data.getParameters(), type);

            for (String key : myMap.keySet()) {
                intent.putExtra(key, myMap.get(key));
            }

            if (clazz != null && SupportActivity.class.isAssignableFrom(clazz) && myMap.containsKey(NOTIFICATION_SUPPORT_REPLY)) {
                // This runs during construction, so the chat is recorded before the notification
                // is shown or tapped.
                this.saveSupportChat(context, myMap.get(NOTIFICATION_SUPPORT_REPLY));
            }

        }
        // Using the push id as the request code keeps PendingIntents for different pushes
        // separate. FLAG_UPDATE_CURRENT refreshes the extras for a repeated id.
        return PendingIntent.getActivity(context, data.getPush_id(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * When the chat screen's static handler exists, the message is delivered to it live as a
     * support-type Message; otherwise it is persisted through AppHandler.
     */
    private void saveSupportChat(Context context, String message) {
        if (SupportActivity.chatHandler != null) {
            Message msg = new Message();
            msg.arg1 = SupportChat.TYPE_SUPPORT;
            msg.obj = message;
            SupportActivity.chatHandler.sendMessage(msg);
        } else {
            SupportChat chatObject = AppHandler.createChatObject(context, message, SupportChat.TYPE_SUPPORT);
            AppHandler.saveChat(context, chatObject);
        }
    }

    public boolean isSendStat() {
        return this.sendStat;
    }
}
