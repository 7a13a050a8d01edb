/*
 * Fetches shows added or changed since the last show sync, stores them locally, and then signals
 * the splash screen that loading is done. CheckForNewCategories starts this task after the
 * category sync. doInBackground posts the adjusted timestamp from getShowSyncedTimestamp together
 * with three empty id lists, and parseJsonString writes each returned show through ShowDAO. The
 * show sync time is saved to SharedPreferences only when parsing succeeds. onPostExecute then
 * sends ACTION_AFTER_LOADING_DATA to SplashActivity's static handler when that handler exists.
 */
package lk.bhasha.rupa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lk.bhasha.rupa.activities.SplashActivity;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.db.ShowDAO;
import lk.bhasha.rupa.models.Show;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckForNewShows extends AsyncTask<String, Void, Void> {
    private Context mContext;
    private DBManager dbManager;

    public CheckForNewShows(Context context) {
        this.mContext = context;
        dbManager=DBManager.initializeInstance(DBHelper.getInstance(mContext));
    }

    @Override
    protected Void doInBackground(String... url) {
        ServiceHandler serviceHandler = ServiceHandler.getInstance();
        List<NameValuePair> urlParameters = new ArrayList<>();
        // Unlike the category sync, an empty timestamp does not stop the request; it is sent as an
        // empty "last_updated" value.
        String lastSyncedTimestamp = this.getShowSyncedTimestamp();

        urlParameters.add(new BasicNameValuePair("my_program_ids", ""));
        urlParameters.add(new BasicNameValuePair("fav_category_id", ""));
        urlParameters.add(new BasicNameValuePair("program_ids", ""));
        urlParameters.add(new BasicNameValuePair("last_updated", lastSyncedTimestamp));
        // Only url[0] is read; it must be the endpoint.
        String jsonStr = serviceHandler.makeServiceCall(url[0], urlParameters, "POST");

        if (jsonStr != null) {
            if (parseJsonString(jsonStr)) {
                /**
                 * Save show synced timestamp to SharedPreference
                 */
                AppHandler.saveShowsSyncTime(mContext);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The handler is a static field that can be null, for example when the splash screen is
        // not present; the message is then not sent.
        if (SplashActivity.splashActivityHandler != null) {
            //notify SplashActivity that the show sync has finished
            SplashActivity.splashActivityHandler.sendEmptyMessage(SplashActivity.ACTION_AFTER_LOADING_DATA);
        }
    }

    /**
     * Returns true when the reply has a "new_shows" array, including an empty one, and every entry
     * has all eight keys. A missing key or malformed JSON gives false and leaves the stored sync
     * time unchanged.
     */
    boolean parseJsonString(String jsonString) {
        boolean returnFlag = false;

        try {
            //create json obj with received data
            JSONObject jsonObj = new JSONObject(jsonString);
            //get shows array from json obj
            JSONArray jsonArray = jsonObj.getJSONArray("new_shows");
            int len = jsonArray.length();

            //if shows in json == 0, do nothing
            if (len > 0) {
                // The database is opened only when there is at least one show to write.
                dbManager.openDatabase();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject show = jsonArray.getJSONObject(i);

                    String showId = show.getString("program_id");
                    String catId = show.getString("category_id");
                    String showNameEn = show.getString("name_en");
                    String showNameSi = show.getString("name_si");
                    String imageLink = show.getString("cover_image");
                    String channelNameEn = show.getString("channel_name_en");
                    String channelNameSi = show.getString("channel_name_si");
                    // "days" is stored as received, as the show date text.
                    String showDate = show.getString("days");

                    Show showDetails = new Show();
                    showDetails.setProgram_id(showId);
                    showDetails.setName_en(showNameEn);
                    // The Sinhala name and channel fields pass through AppHandler.getString before
                    // storing, while the English fields are stored as received.
                    showDetails.setName_si(AppHandler.getString(mContext, showNameSi));
                    // The server sends only an image file name, which is prefixed with the fixed
                    // cover-image base path to form a full URL.
                    showDetails.setCover_image("http://media-host.example/coverimages/" + imageLink);
                    showDetails.setChannel_name_en(channelNameEn);
                    showDetails.setChannel_name_si(AppHandler.getString(mContext, channelNameSi));
                    showDetails.setCategoryId(catId);
                    showDetails.setShowDate(showDate);

                    //Add show data into database
                    ShowDAO.addShows(showDetails);
                }

                dbManager.closeDatabase();
            }

            returnFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnFlag;
    }

    /**
     * Same conversion as the category sync, but for the "show_timestamp" key. The stored text, or
     * the current time when none is stored, is parsed, moved back by 19,800,000 ms and formatted
     * again; an unparseable value returns an empty string.
     */
    private String getShowSyncedTimestamp() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("timestamp", Context.MODE_PRIVATE);
        String lastSyncedTimestamp = sharedPreferences.getString("show_timestamp", AppHandler.getCurrentSriLankanTime());

        //get UNIX timestamp from last synced timestamp
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = formatter.parse(lastSyncedTimestamp);
            long val = date.getTime();
            //shift back by 5.5 hours
            val -= 19800000;

            //get standard date time from UNIX timestamp
            Date outputDate = new Date(val);
            SimpleDateFormat standardDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            lastSyncedTimestamp = standardDateTime.format(outputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            lastSyncedTimestamp = "";
        }

        return lastSyncedTimestamp;
    }
}
