/*
 * Posts to the latest-episodes API on a background thread, maps the teledramas array to
 * YesterdayShow objects with Gson and caches them in the "latest_episode" file. On the main thread
 * it passes an Object[] of the list and an error message, with the caller's position in arg1, to
 * the registered IAsyncResponse. setAsyncResponse must be called before the task finishes.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lk.bhasha.rupa.R;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.models.FeedItem;
import lk.bhasha.rupa.models.YesterdayShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestEpisodes extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    /**
     * Starts empty, so a failed request or parse delivers an empty list alongside the error
     * message.
     */
    private ArrayList<FeedItem> latestEpisodes;
    private IAsyncResponse asyncResponse;
    private String errorMessage;
    private int position;

    public GetLatestEpisodes(Context context, int position) {
        mContext = context;
        latestEpisodes = new ArrayList<FeedItem>();
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = "http://feed-api.example/api/latest_episodes";
        String jsonStr = ServiceHandler.getInstance().makeServiceCall(url, "POST");

        if (jsonStr != null) {
            // The cache is written only after a successful parse; on failure the generic error is
            // set and any earlier cache file is left as it was.
            if (parseJsonString(jsonStr)) {

                // cache latest episodes on local file
                AppHandler.writeOnFile(mContext, "latest_episode", latestEpisodes);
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
        msg.obj = new Object[]{latestEpisodes, errorMessage};
        msg.arg1 = position;
        asyncResponse.onProcessFinished(msg);
    }

    private boolean parseJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("teledramas");

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<YesterdayShow> at
            // runtime, so Gson builds the right element class.
            Type type = new TypeToken<ArrayList<YesterdayShow>>() {
            }.getType();
            latestEpisodes = gson.fromJson(jsonArray.toString(), type);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }
}
