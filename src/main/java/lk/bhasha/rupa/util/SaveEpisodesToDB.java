package lk.bhasha.rupa.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.activities.EpisodeListActivity;
import lk.bhasha.rupa.adapters.MainViewAdapter;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.EpisodeDAO;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.Episode;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads all episodes of a show into the database: execute(url, showId[, episodeId]).
 * what = EpisodeListActivity.SAVE_EPISODES reports the result to the episode list handler;
 * what = MainViewAdapter.FLAG_EPISODE_AS_WATCHED marks episodeId watched once it is saved.
 */
public class SaveEpisodesToDB extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    private int what;
    private DBManager dbManager;

    public SaveEpisodesToDB(Context context, int w) {
        this.mContext = context;
        dbManager = DBManager.initializeInstance(DBHelper.getInstance(mContext));
        this.what = w;
    }

    @Override
    protected Boolean doInBackground(String... url) {
        String showId = url[1];
        boolean isSaved = false;
        ServiceHandler serviceHandler = ServiceHandler.getInstance();
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("program_id", showId));

        String jsonStr = serviceHandler.makeServiceCall(url[0], urlParameters, "POST");
        if (jsonStr != null) {
            try {
                //create json obj with received data
                JSONObject jsonObj = new JSONObject(jsonStr);
                //get episodes array from json obj
                JSONArray jsonArray = jsonObj.getJSONArray("episodes");

                dbManager.openDatabase();
                try {
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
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

                    //Save episode synced timestamp
                    ShowDAO.saveEpisodeSyncedTimestamp(AppHandler.getEpisodeSyncTime(), showId);

                    //mark the clicked episode as watched now that it is saved
                    if (what == MainViewAdapter.FLAG_EPISODE_AS_WATCHED && url.length > 2) {
                        EpisodeDAO.markEpisodeAsWatched(Integer.parseInt(url[2]));
                    }
                } finally {
                    dbManager.closeDatabase();
                }

                // an answer with no episodes saved nothing, so the list does not reload
                isSaved = jsonArray.length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSaved;
    }

    @Override
    protected void onPostExecute(Boolean isSaved) {
        super.onPostExecute(isSaved);

        if (what == EpisodeListActivity.SAVE_EPISODES && EpisodeListActivity.episodeListHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = isSaved;
            EpisodeListActivity.episodeListHandler.sendMessage(msg);
        }
    }
}
