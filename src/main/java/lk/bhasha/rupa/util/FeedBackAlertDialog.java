/*
 * A dialog where the user requests a show by entering a show name and a second text field. Both
 * values are posted to the feedback endpoint in the background, and the server's reply is reported
 * with a toast. onCreate builds the views and wires the submit button. SendFeedback, a non-static
 * inner class, uses the dialog's context and dismisses the dialog when the reply arrives.
 */
package lk.bhasha.rupa.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackAlertDialog extends Dialog {
    private EditText txtShowName;
    private EditText txtFeedback;
    private Button btnSubmit;
    private Context mContext;
    private boolean cancelableFlag;

    public FeedBackAlertDialog(Context context, boolean cancelable) {
        // Theme 0 makes Dialog use the context's default dialog theme.
        super(context, 0);
        mContext = context;
        cancelableFlag = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_alertdialog_requestshow);
        // The constructor's cancelable flag is applied here, after the content view is set.
        setCancelable(cancelableFlag);

        txtShowName = (EditText) findViewById(R.id.txt_show_name);
        txtShowName.setTextColor(ContextCompat.getColor(mContext, R.color.feedback_dialog_text_color));

        txtFeedback = (EditText) findViewById(R.id.txt_feedback);
        txtFeedback.setTextColor(ContextCompat.getColor(mContext, R.color.feedback_dialog_text_color));

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String showName = txtShowName.getText().toString().trim();
                // The text of the second field is sent under the "channel" key.
                String channel = txtFeedback.getText().toString().trim();

                // Submitting needs non-blank text in at least one field; when both are blank, the
                // click does nothing and the dialog stays open.
                if (showName.length() != 0 || channel.length() != 0) {
                    new SendFeedback().execute("http://api-host.example/api/feedback", showName, channel);
                }
            }
        });
    }

    private class SendFeedback extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ServiceHandler handler = ServiceHandler.getInstance();
            // params must hold the URL, show name and channel in that order, matching the execute
            // call in onClick.
            String url = params[0], showName = params[1], channel = params[2];

            List<NameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new BasicNameValuePair("channel", channel));
            urlParameters.add(new BasicNameValuePair("showName", showName));

            return handler.makeServiceCall(url, urlParameters, "POST");
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is matched by substring, and "Success!" is checked before "Duplicate
            // entry". A null reply or any other text gives the retry message.
            if (result != null && result.contains("Success!")) {
                Toast.makeText(mContext, "Show request submitted!", Toast.LENGTH_SHORT).show();
            } else if (result != null && result.contains("Duplicate entry")) {
                Toast.makeText(mContext, "You have already submitted the show.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Please try again.", Toast.LENGTH_SHORT).show();
            }

            // The dialog closes after every reply, including failures, so the user must reopen it
            // to try again.
            dismiss();
        }
    }
}
