package lk.bhasha.rupa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.rupa.activities.SplashActivity;
import lk.bhasha.rupa.adapters.MainDrawerAdapter;
import lk.bhasha.rupa.interfaces.IAsyncResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Downloads every category and then every show into the database (first launch). From the splash
 * screen it shows the progress views while running and, once both are saved, lets the splash open
 * the main screen; a failed load shows the no-connection dialog and leaves firstTimeLoad set, so
 * the next launch loads again. With an IAsyncResponse it reports GET_CATEGORY_ID_FROM_DB.
 */
public class SaveCategoriesToDB extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    private View[] progressIndicators;
    private IAsyncResponse asyncResponse;

    public SaveCategoriesToDB(Context context, View[] progressIndicators) {
        this(context);
        this.progressIndicators = progressIndicators;
    }

    public SaveCategoriesToDB(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setProgressVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... url) {
        ServiceHandler serviceHandler = ServiceHandler.getInstance();
        boolean isLoaded = false;

        String jsonStr = serviceHandler.makeServiceCall(url[0], "POST");
        if (jsonStr != null && new CheckForNewCategories(mContext).parseJSonString(jsonStr)) {
            AppHandler.saveCategorySyncTime(mContext);

            //empty last_updated gets every show
            List<NameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new BasicNameValuePair("my_program_ids", ""));
            urlParameters.add(new BasicNameValuePair("fav_category_id", ""));
            urlParameters.add(new BasicNameValuePair("program_ids", ""));
            urlParameters.add(new BasicNameValuePair("last_updated", ""));
            jsonStr = serviceHandler.makeServiceCall("http://api-host.example/api/main_view", urlParameters, "POST");

            if (jsonStr != null && new CheckForNewShows(mContext).parseJsonString(jsonStr)) {
                AppHandler.saveShowsSyncTime(mContext);
                saveFirstTimeLoadStatus();
                isLoaded = true;
            }
        }

        return isLoaded;
    }

    @Override
    protected void onPostExecute(Boolean isLoaded) {
        super.onPostExecute(isLoaded);
        setProgressVisibility(View.GONE);

        if (progressIndicators != null) {
            if (isLoaded) {
                if (SplashActivity.splashActivityHandler != null) {
                    //notify SplashActivity that the data has been loaded
                    SplashActivity.splashActivityHandler.sendEmptyMessage(SplashActivity.ACTION_AFTER_LOADING_DATA);
                }
            } else if (mContext instanceof SplashActivity) {
                //cannot proceed without data; OK on the dialog closes the splash screen
                AppHandler.noDataConnection(mContext, ((SplashActivity) mContext).getSupportFragmentManager());
            }
        }

        if (asyncResponse != null) {
            Message msg = new Message();
            msg.what = MainDrawerAdapter.GET_CATEGORY_ID_FROM_DB;
            msg.obj = isLoaded;
            asyncResponse.onProcessFinished(msg);
        }
    }

    /**
     * Read back by AppHandler.getFirstTimeLoadStatus
     */
    private void saveFirstTimeLoadStatus() {
        SharedPreferences sp = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstTimeLoad", false);
        editor.commit();
    }

    private void setProgressVisibility(int visibility) {
        if (progressIndicators != null) {
            for (View view : progressIndicators) {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    public void setAsyncResponse(IAsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }
}
