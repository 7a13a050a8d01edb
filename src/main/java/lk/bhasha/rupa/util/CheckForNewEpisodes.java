/*
 * Downloads the episodes of one show that changed since that show's last episode sync, stores
 * them, records the new sync time for that show, and reports back through an IAsyncResponse
 * message. The caller passes the endpoint and the show id as the two execute arguments.
 * setAsyncResponse must be called before the task completes, because onPostExecute calls the
 * listener without a null check. The previous timestamp is read from ShowDAO and the new one is
 * written back through ShowDAO, each inside its own open and close of the database.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.interfaces.IAsyncResponse;
import lk.bhasha.rupa.models.Episode;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckForNewEpisodes extends AsyncTask<String, Void, Void> {
    private Context mContext;
    private IAsyncResponse asyncResponse;
    /**
     * Copied into Message.what so the receiver can tell which request finished.
     */
    private int what;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask guarantees that onPostExecute
     * runs after doInBackground has returned.
     */
    private boolean hasUpdates = false;
    private DBManager dbManager;

    public CheckForNewEpisodes(Context context, int w) {
        this.mContext = context;
        dbManager=DBManager.initializeInstance(DBHelper.getInstance(mContext));
        this.what = w;
    }

    @Override
    protected Void doInBackground(String... url) {
        // url[1] is required; an execute call with only the URL would throw
        // ArrayIndexOutOfBoundsException here.
        String showId = url[1];
        ServiceHandler serviceHandler = ServiceHandler.getInstance();
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("episode_ids", ""));
        urlParameters.add(new BasicNameValuePair("last_episode", ""));
        urlParameters.add(new BasicNameValuePair("program_id", showId));

        //call function to get timestamp
        dbManager.openDatabase();
        String lastSyncedTimestamp = ShowDAO.getEpisodeSyncedTimestamp(showId);

        urlParameters.add(new BasicNameValuePair("last_updated", lastSyncedTimestamp));
        dbManager.closeDatabase();

        // Taken before the request, and saved only once its answer is stored.
        String syncTime = AppHandler.getEpisodeSyncTime();

        String jsonStr = serviceHandler.makeServiceCall(url[0], urlParameters, "POST");
        if(jsonStr != null) {
            try {
                //create json obj with received data
                JSONObject jsonObj = new JSONObject(jsonStr);
                //get episodes array from json obj
                JSONArray jsonArray = jsonObj.getJSONArray("episodes");

                int len = jsonArray.length();

                //if episodes in json == 0, do nothing
                if (len > 0) {
                    // Set before any insert, so a parse error partway through the array still
                    // reports updates.
                    hasUpdates = true;

                    dbManager.openDatabase();

                    // Entries are inserted from last to first, so the final array element is
                    // written first.
                    for (int i = len - 1; i >= 0; i--) {
                        Episode epi = new Episode();
                        JSONObject episode = jsonArray.getJSONObject(i);

                        epi.setEpisode_id(episode.getString("episode_id"));
                        epi.setTitle(episode.getString("title"));
                        epi.setDate(episode.getString("date"));
                        epi.setVideo_link(episode.getString("video_link"));
                        epi.setProgram_id(episode.getString("program_id"));
                        epi.setDescription(AppHandler.getString(mContext, episode.getString("description")));
                        epi.setUpdated(episode.getString("updated_on"));

                        //Add episode data into database
                        EpisodeDAO.addEpisodes(epi);
                    }

                    dbManager.closeDatabase();
                }

                //Save episode synced timestamp
                dbManager.openDatabase();
                ShowDAO.saveEpisodeSyncedTimestamp(syncTime, showId);
                dbManager.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Message msg = new Message();
        msg.what = this.what;
        //if has updates, true, else false
        msg.obj = hasUpdates;
        // msg.obj carries a Boolean; asyncResponse must already be set, or this call throws.
        asyncResponse.onProcessFinished(msg);
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }
}
