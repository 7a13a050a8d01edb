/*
 * Posts push_id and the event type as form fields to the stats endpoint in the background. The
 * reply is ignored, so a failed call is dropped silently.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports a push message event (type, e.g. "c" for a click) to the stats server: execute(pushId).
 */
public class SendPushMessageStats extends AsyncTask<String, Void, Void> {
    private String type;

    public SendPushMessageStats(Context context, String type) {
        this.type = type;
    }

    @Override
    protected Void doInBackground(String... params) {
        List<NameValuePair> urlParameters = new ArrayList<>();
        // params[0] must exist: execute() with no arguments throws here.
        urlParameters.add(new BasicNameValuePair("push_id", params[0]));
        urlParameters.add(new BasicNameValuePair("type", type));
        ServiceHandler.getInstance().makeServiceCall("http://stats.example/api/push_stats", urlParameters, "POST");
        return null;
    }
}
