/*
 * Fetches categories added since the last category sync, stores them in the local database, and
 * then starts the show sync. doInBackground reads the adjusted timestamp from
 * getCategorySyncedTimestamp and posts it as "time". It passes the reply to parseJSonString, and
 * the category sync time is saved only when every entry was stored without an exception.
 * onPostExecute starts CheckForNewShows whatever the request's outcome, so categories are synced
 * before shows.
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

import lk.bhasha.rupa.db.CategoryDAO;
import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.models.Category;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckForNewCategories extends AsyncTask<String, Void, Void> {
    private Context mContext;
    private DBManager dbManager;

    public CheckForNewCategories(Context context) {
        this.mContext = context;
        // The DBManager wraps the shared DBHelper; parseJSonString opens it before the inserts and
        // closes it after them.
        dbManager=DBManager.initializeInstance(DBHelper.getInstance(mContext));
    }

    @Override
    protected Void doInBackground(String... url) {
        ServiceHandler serviceHandler = ServiceHandler.getInstance();
        String lastSyncedTimestamp = this.getCategorySyncedTimestamp();

        // An empty string means the stored timestamp could not be parsed; in that case no request
        // is sent and the saved sync time stays as it was.
        if (!lastSyncedTimestamp.equals("")) {
            List<NameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new BasicNameValuePair("time", lastSyncedTimestamp));
            // Only url[0] is read, so the caller must pass the endpoint as the first execute
            // argument.
            String jsonStr = serviceHandler.makeServiceCall(url[0], urlParameters, "POST");
            if (jsonStr != null) {
                if (parseJSonString(jsonStr)) {
                    AppHandler.saveCategorySyncTime(mContext);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // This also runs when the request was skipped or returned null, so a category failure does
        // not stop the show sync.
        new CheckForNewShows(mContext).execute("http://api-host.example/api/main_view");
    }

    /**
     * Returns true only after every array entry has been handed to CategoryDAO; a missing key such
     * as "view_count" or malformed JSON makes a getter throw, the remaining entries are skipped,
     * and false keeps the old sync time.
     */
    boolean parseJSonString(String jsonString) {
        boolean returnFlag = false;

        try {
            //create json obj with received data
            JSONObject jsonObj = new JSONObject(jsonString);
            //get categories array from json obj
            JSONArray jsonArray = jsonObj.getJSONArray("categories");

            dbManager.openDatabase();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject category = jsonArray.getJSONObject(i);

                Category cat = new Category();
                cat.setCategoryId(category.getString("id"));
                cat.setCategoryNameEn(category.getString("name_en"));
                cat.setCategoryNameSi(AppHandler.getString(mContext, category.getString("name_si")));
                cat.setCategoryViews(category.getString("view_count"));

                //Add category data into database
                CategoryDAO.addCategories(cat);
            }

            dbManager.closeDatabase();

            returnFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnFlag;
    }

    /**
     * Reads the "category_timestamp" text, or the current time from AppHandler when none is
     * stored, and moves it earlier while keeping the same text format; for example a stored
     * 12:00:00 comes back as 06:30:00. Unparseable text yields an empty string.
     */
    private String getCategorySyncedTimestamp() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("timestamp", Context.MODE_PRIVATE);
        String lastSyncedTimestamp = sharedPreferences.getString("category_timestamp", AppHandler.getCurrentSriLankanTime());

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
