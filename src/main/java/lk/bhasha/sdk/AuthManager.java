package lk.bhasha.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token the app hands over, so every request of the SDK can send it
 * (util.AppHandler.getHeaders).
 */
public class AuthManager {

    private static final String PREFERENCES = "lk.bhasha.sdk.auth";
    private static final String KEY_TOKEN = "token";

    public void init(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(KEY_TOKEN, null);
    }
}
