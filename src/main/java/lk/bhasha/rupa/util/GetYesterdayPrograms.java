/*
 * Fetches yesterday's shows of one show type from the feed API on a background thread. It flattens
 * them channel by channel into feed rows, caches the rows to a file and hands them back on the UI
 * thread. setAsyncResponse must be called before execute, because onPostExecute calls the listener
 * without a null check. The reply Message has {rows, errorMessage} in obj and the caller's
 * position in arg1. On any failure the rows are the empty list made in the constructor and
 * errorMessage is set.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.YesterdayShow;
import lk.bhasha.rupa.models.YesterdayShowSection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYesterdayPrograms extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private ArrayList<FeedItem> yesterdayPrograms;
    private IAsyncResponse asyncResponse;
    private String errorMessage;
    private String showType;
    /**
     * Returned untouched in msg.arg1, so the caller can match the answer to the request that asked
     * for it.
     */
    private int position;

    public GetYesterdayPrograms(Context context, String showType, int position) {
        mContext = context;
        yesterdayPrograms = new ArrayList<FeedItem>();
        this.showType = showType;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = "http://feed-api.example/api/yesterday_programs";
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("type", showType));
        // A null reply covers both a failed request and a non-2xx status.
        String jsonStr = ServiceHandler.getInstance().makeServiceCall(url, urlParameters, "POST");

        if (jsonStr != null) {
            // The cache is written only after a full parse, so a failed load leaves the previous
            // cached file as it was.
            if (parseJsonString(jsonStr)) {

                // cache yesterday programs on local file
                AppHandler.writeOnFile(mContext, "yesterday_tele_dramas", yesterdayPrograms);
            } else {
                errorMessage = mContext.getString(R.string.msg_unexpected_error);
            }
        } else {
            errorMessage = mContext.getString(R.string.msg_unexpected_error);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        Message msg = new Message();
        msg.obj = new Object[]{yesterdayPrograms, errorMessage};
        msg.arg1 = position;
        asyncResponse.onProcessFinished(msg);
    }

    /**
     * Each channel becomes one section: its header, its shows, then a divider.
     */
    private boolean parseJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray channels = jsonObject.getJSONArray("channels");

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<YesterdayShow>, so
            // Gson builds YesterdayShow objects rather than maps.
            Type type = new TypeToken<ArrayList<YesterdayShow>>() {
            }.getType();

            // Rows are gathered in a local list and assigned only after every channel parses, so a
            // bad channel leaves the field empty rather than half filled.
            ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);

                YesterdayShowSection section = new YesterdayShowSection(mContext);
                // getString throws JSONException when a key is missing, and that fails the whole
                // parse.
                section.setChannel_id(channel.getString("channel_id"));
                section.setChannel_name_en(channel.getString("channel_name_en"));
                section.setChannel_name_si(channel.getString("channel_name_si"));
                ArrayList<YesterdayShow> shows = gson.fromJson(channel.getJSONArray("yesterday_shows").toString(), type);
                section.setYesterday_shows(shows);

                feedItems.addAll(section.getFeedItems());
            }
            yesterdayPrograms = feedItems;
            return true;

        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }
}
