package lk.bhasha.sdk.model;

/**
 * One message of the support chat, stored as JSON (util.AppHandler.saveChat).
 */
public class SupportChat {

    public static final int TYPE_SUPPORT = 0;
    public static final int TYPE_USER = 1;

    private String message;
    private int type;

    public SupportChat(String message, int type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
