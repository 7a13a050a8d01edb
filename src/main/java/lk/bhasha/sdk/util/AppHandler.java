package lk.bhasha.sdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lk.bhasha.sdk.AuthManager;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.SupportChat;

public class AppHandler {

    private static final String PREFERENCES = "lk.bhasha.sdk.support";
    private static final String KEY_CHATS = "chats";

    // room the notification takes beside the drawn text: the thumbnail (64dp) and the side margins
    private static final int NOTIFICATION_SIDE_SPACE_DP = 96;

    /**
     * Downloads an image.
     *
     * @return the image, or null when url is empty or anything fails
     */
    public static Bitmap getImageBitmap(Context context, String url) {
        if (url == null || url.equals(""))
            return null;

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static int getIcLauncher(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The intent of the notification's reply action: opens the app's support chat (its activity
     * extending SupportActivity), which sends the reply typed in the notification.
     */
    public static PendingIntent createActionPendingIntent(Context context, int pushId) {
        Intent intent = new Intent(context, getSupportActivityClass(context));
        intent.setAction(BhashaNotificationManager.NOTIFICATION_REPLY_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, pushId);

        // mutable: the system adds the typed reply (RemoteInput) to this intent
        return PendingIntent.getActivity(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private static Class<?> getSupportActivityClass(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : info.activities) {
                Class<?> clazz = Class.forName(activity.name, false, context.getClassLoader());
                if (clazz.getSuperclass() == SupportActivity.class)
                    return clazz;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SupportActivity.class;
    }

    /**
     * Headers of every request to the server: the token AuthManager keeps.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = AuthManager.getToken(context);
        if (token != null)
            headers.put("X-Token", token);
        return headers;
    }

    /**
     * @return true if any character is in the Sinhala block (U+0D80 - U+0DFF); false for null
     */
    public static boolean checkIfSinhala(String text) {
        if (text == null)
            return false;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x0D80 && c <= 0x0DFF)
                return true;
        }
        return false;
    }

    /**
     * Draws text in the SDK's font into a bitmap as wide as a notification's text, for the
     * custom notification views.
     *
     * @param size  - text size in sp
     * @param lines - lines shown at most, 0 = all
     */
    public static Bitmap drawText(Context context, String text, int size, boolean bold, int lines) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(SettUtil.getCustomFont(context), bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
        paint.setColor(bold ? Color.BLACK : Color.DKGRAY);

        int width = Math.max(1, metrics.widthPixels - (int) (NOTIFICATION_SIDE_SPACE_DP * metrics.density));
        StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = (lines > 0 && layout.getLineCount() > lines) ? layout.getLineTop(lines) : layout.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static SupportChat createChatObject(Context context, String message, int type) {
        return new SupportChat(message, type);
    }

    /**
     * Adds a message to the stored chat (a JSON list in the SDK's preferences). Synchronized: the
     * push service and the chat screen save from different threads.
     */
    public static synchronized void saveChat(Context context, SupportChat chat) {
        ArrayList<SupportChat> chats = getSavedChats(context);
        chats.add(chat);

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_CHATS, new Gson().toJson(chats)).apply();
    }

    public static synchronized ArrayList<SupportChat> getSavedChats(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_CHATS, null);
        if (json == null)
            return new ArrayList<>();

        return new Gson().fromJson(json, new TypeToken<ArrayList<SupportChat>>() {
        }.getType());
    }
}
