/*
 * Posts program_id, taken from the second argument, to the URL in the first, off the UI thread.
 * The reply is discarded and a failure goes unreported.
 */
package lk.bhasha.rupa.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs a view of a show to the server: execute(url, showId).
 */
public class SendServerLog extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("program_id", params[1]));
        ServiceHandler.getInstance().makeServiceCall(params[0], urlParameters, "POST");
        return null;
    }
}
