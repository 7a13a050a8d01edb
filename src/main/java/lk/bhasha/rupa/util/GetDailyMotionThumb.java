/*
 * Fetches a JSON document from the given URL on a background thread and reads its
 * thumbnail_240_url field. Back on the main thread, a non-empty result becomes the episode's
 * thumbnail and the adapter row at the given position is redrawn. An empty reply, a parse failure
 * or a missing field yields null, and then nothing changes.
 */
package lk.bhasha.rupa.util;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import lk.bhasha.rupa.models.Episode;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyMotionThumb extends AsyncTask<String, Void, String> {

    private Episode episode;
    private int position;
    private RecyclerView.Adapter adapter;
    private static final String THUMBNAIL_240_URL = "thumbnail_240_url";

    public GetDailyMotionThumb(Episode episode, int position, RecyclerView.Adapter adapter) {
        this.episode = episode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];

        String jsonString = ServiceHandler.getInstance().makeServiceCall(url, "GET");
        if (jsonString != null && !jsonString.equals("")) {
            try {
                return new JSONObject(jsonString).getString(THUMBNAIL_240_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute(String thumbnailUrl) {
        super.onPostExecute(thumbnailUrl);

        if (thumbnailUrl != null && !thumbnailUrl.equals("")) {
            episode.setThumbImage(thumbnailUrl);
            // position is fixed at construction, so it names the row the episode held when the
            // task was created.
            adapter.notifyItemChanged(position);
        }

    }
}
