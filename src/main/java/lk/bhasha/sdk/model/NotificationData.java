package lk.bhasha.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The data message of a push, filled by Gson from its key/value pairs (all sent as strings;
 * util.BooleanTypeAdapter reads the boolean ones).
 */
public class NotificationData {

    private int push_id;
    private String title;
    private String body;
    private String desc;
    private String cover;
    private String thumb;
    private String icon;
    private String url;
    private String activity;
    // JSON object of the extras handed to the opened activity
    private String parameters;
    // cancel the earlier notifications before showing this one
    private boolean override;
    // show the platform's notification even for Sinhala text
    @SerializedName("default")
    private boolean defaultNotification;

    public int getPush_id() {
        return push_id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public String getThumb() {
        return thumb;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getActivity() {
        return activity;
    }

    public String getParameters() {
        return parameters;
    }

    public boolean getOverride() {
        return override;
    }

    public boolean isDefault() {
        return defaultNotification;
    }
}
