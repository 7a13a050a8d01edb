/*
 * Runs the support chat screen. onCreate fills the list from the saved chats, installs the static
 * chatHandler that adds support messages, and wires the send button. Every reply, whether typed
 * here or sent from a notification's inline reply, goes through sendReply. sendReply posts it to
 * the support endpoint and shows it at once, without waiting for the server. addChat saves each
 * message before adding it to the list, so the stored history and the list match. After onDestroy,
 * chatHandler is null.
 */
package lk.bhasha.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.DownloadData;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.util.BhashaNotificationManager;
import lk.bhasha.sdk.util.NotificationBuilder;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Support chat. Lists the stored messages, adds support's replies as they arrive (chatHandler,
 * set while this screen exists: NotificationBuilder stores them itself otherwise) and sends the
 * user's replies, typed here or in the notification's reply action.
 */
public class SupportActivity extends AppCompatActivity {

    private static final String SUPPORT_REPLY_URL = "http://stats.example/api/core/2.1/support/reply";

    /**
     * msg.arg1 0 (SupportChat.TYPE_SUPPORT): a message from support, msg.obj its text.
     */
    public static Handler chatHandler;

    private ChatAdapter adapter;
    private ListView lvChat;
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setTitle(R.string.sdk_support_title);

        lvChat = (ListView) findViewById(R.id.lv_support_chat);
        etMessage = (EditText) findViewById(R.id.et_support_message);
        ImageButton btnSend = (ImageButton) findViewById(R.id.btn_support_send);

        adapter = new ChatAdapter(this);
        adapter.addAll(AppHandler.getSavedChats(this));
        lvChat.setAdapter(adapter);

        // The no-argument Handler binds to the main thread's looper here, so addChat runs on the
        // UI thread wherever the message is sent from. Any arg1 other than TYPE_SUPPORT is
        // ignored.
        chatHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == SupportChat.TYPE_SUPPORT) {
                    addChat((String) msg.obj, SupportChat.TYPE_SUPPORT);
                }
            }
        };

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed. Input of only spaces sends nothing and is left in the
                // field.
                String message = etMessage.getText().toString().trim();
                if (!message.equals("")) {
                    sendReply(message);
                    etMessage.setText("");
                }
            }
        });

        // not again when re-created from a saved state: the reply was sent then
        if (savedInstanceState == null)
            sendNotificationReply(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because getReplyString reads the push id from getIntent(); without
        // it the reply would carry the old intent's id.
        setIntent(intent);
        sendNotificationReply(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chatHandler = null;
    }

    /**
     * Sends the reply typed in the notification (RemoteInput), if the intent holds one, and
     * removes that notification.
     */
    private void sendNotificationReply(Intent intent) {
        // Null when the intent carries no RemoteInput results, as on a plain launch. In that case
        // the notification is not cancelled either.
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results == null)
            return;

        CharSequence reply = results.getCharSequence(BhashaNotificationManager.NOTIFICATION_REPLY_MESSAGE);
        // A blank reply is not sent, but the notification below is still cancelled.
        if (reply != null && !reply.toString().trim().equals("")) {
            sendReply(reply.toString().trim());
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id equals the intent's push id extra, or 0 when the extra
        // is absent.
        manager.cancel(intent.getIntExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, 0));
    }

    private void sendReply(String message) {
        new DownloadData(this,
                new DownloadDataBuilder()
                        .init(SUPPORT_REPLY_URL, 0, "POST")
                        .setHeaders(AppHandler.getHeaders(this))
                        .setRawData(getReplyString(message)))
                .execute();

        // The message is added as soon as the request is started; its outcome is not checked.
        addChat(message, SupportChat.TYPE_USER);
    }

    private void addChat(String message, int type) {
        SupportChat chat = AppHandler.createChatObject(this, message, type);
        AppHandler.saveChat(this, chat);
        adapter.add(chat);
        // Scrolls to the newest row, whose index is the count minus one.
        lvChat.setSelection(adapter.getCount() - 1);
    }

    private String getReplyString(String message) {

        ReplyData data = new ReplyData();
        // 0 when the screen was opened without a notification.
        data.PUSH_ID = getIntent().getIntExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, 0);
        data.IID = InstanceID.getInstance(this).getId();
        data.APP = getApplicationContext().getPackageName();
        data.MESSAGE = message;

        JSONObject main = new JSONObject();

        try {
            // Gson uses the declared field names, so the body reads
            // {"AppData":{"PUSH_ID":..,"IID":..,"APP":..,"MESSAGE":..}}. If the inner JSON fails
            // to parse, the body sent is just {}.
            main.put("AppData", new JSONObject(new Gson().toJson(data)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return main.toString();
    }

    /**
     * The field names are the JSON keys the server receives, so renaming a field changes the
     * request.
     */
    private class ReplyData {
        int PUSH_ID;
        String IID, APP, MESSAGE;
    }

    /**
     * Reuses ArrayAdapter's row inflation and recycling, then colours and aligns each row by who
     * sent it.
     */
    private static class ChatAdapter extends ArrayAdapter<SupportChat> {

        private static final int COLOR_SUPPORT = 0xFFEEEEEE;
        private static final int COLOR_USER = 0xFFDCF8C6;

        ChatAdapter(Context context) {
            super(context, R.layout.component_support_chat_row, R.id.tv_support_chat_message);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills the text view with the item's toString(); the setText below
            // replaces that with the message.
            View row = super.getView(position, convertView, parent);
            SupportChat chat = getItem(position);
            boolean fromSupport = chat.getType() == SupportChat.TYPE_SUPPORT;

            TextViewPlus tvMessage = (TextViewPlus) row.findViewById(R.id.tv_support_chat_message);
            tvMessage.setText(chat.getMessage());
            // Support and user messages get different backgrounds and opposite sides. The cast on
            // the next line requires the row layout's root to be a LinearLayout.
            tvMessage.setBackgroundColor(fromSupport ? COLOR_SUPPORT : COLOR_USER);
            ((LinearLayout) row).setGravity(fromSupport ? Gravity.START : Gravity.END);
            return row;
        }
    }
}
