/*
 * Requests the main feed from the URL given to execute, sending the user's subscribed show ids,
 * favourite category id and the current time as POST parameters. The database is read on the
 * background thread. On the main thread, the reply string, or null with an error message, goes to
 * the registered IAsyncResponse as an Object[].
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.interfaces.IAsyncResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMainFeed extends AsyncTask<String, Void, String> {

    private Context mContext;
    private IAsyncResponse asyncResponse;
    private DBManager dbManager;
    private String errorMessage;

    /**
     * Package-private; FeedListManager in the same package creates it and sets the callback before
     * executing.
     */
    GetMainFeed(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        ServiceHandler serviceHandler = ServiceHandler.getInstance();

        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
        dbManager.openDatabase();
        String myShowList = ShowDAO.getSubscribedShowIds();
        String favouriteCatId = ShowDAO.getFavouriteCategoryId();
        dbManager.closeDatabase();

        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("my_program_ids", myShowList));
        urlParameters.add(new BasicNameValuePair("fav_category_id", favouriteCatId));
        urlParameters.add(new BasicNameValuePair("program_ids", ""));
        // Local time, formatted as yyyy-MM-dd HH:mm:ss with the default locale and time zone.
        urlParameters.add(new BasicNameValuePair("last_updated", getCurrentTimeStamp()));

        String jsonStr = serviceHandler.makeServiceCall(params[0], urlParameters, "POST");

        if (jsonStr == null) {
            errorMessage = mContext.getString(R.string.msg_unexpected_error);
            jsonStr = null;
        }

        return jsonStr;
    }

    @Override
    protected void onPostExecute(String jsonStr) {
        super.onPostExecute(jsonStr);

        Message msg = new Message();
        // The array order, JSON first and error second, is what FeedListManager.onProcessFinished
        // reads.
        msg.obj = new Object[]{jsonStr, errorMessage};
        asyncResponse.onProcessFinished(msg);

    }

    private String getCurrentTimeStamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }
}
