/*
 * Posts to the emoji API on a background thread and takes the icon field of the first entry in the
 * reply array. On the main thread it hands that icon to the registered IAsyncResponse as a
 * GET_ICON_FOR_FAB message, with the constructor's type in arg1. setAsyncResponse must be called
 * before the task finishes.
 */
package lk.bhasha.rupa.util;

import android.os.AsyncTask;
import android.os.Message;

import lk.bhasha.rupa.activities.MainActivity;
import lk.bhasha.rupa.interfaces.IAsyncResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIconForFab extends AsyncTask<Void, Void, Void> {

    private IAsyncResponse asyncResponse;
    private String url;
    private int type;

    public GetIconForFab(int type) {
        this.type = type;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String jsonString = ServiceHandler.getInstance().makeServiceCall("http://feed-api.example/api/emojies", "POST");
        if (jsonString != null) {
            try {
                parseJsonString(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // url stays null when the request fails, the reply array is empty or parsing throws, and
        // the message is sent all the same.
        Message msg = new Message();
        msg.what = MainActivity.GET_ICON_FOR_FAB;
        msg.obj = url;
        msg.arg1 = type;
        asyncResponse.onProcessFinished(msg);
    }

    private void parseJsonString(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        JSONArray jsonArray = jsonObject.getJSONArray("reply");
        if (jsonArray.length() > 0) {
            url = jsonArray.getJSONObject(0).getString("icon");
        }
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }
}
