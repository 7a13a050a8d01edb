/*
 * Runs the one HTTP request a DownloadDataBuilder describes on an AsyncTask's background thread
 * and returns the response body as a UTF-8 string, or null. doInBackground reads the url, timeout,
 * method, headers and raw body from the builder, writes the body when there is one, checks the
 * status and then copies the response into memory. The builder must have had init called, since a
 * null url makes the URL constructor throw, which ends in null.
 */
package lk.bhasha.sdk.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import lk.bhasha.sdk.model.DownloadDataBuilder;

/**
 * Sends the request a DownloadDataBuilder describes (JSON body, headers) off the main thread.
 * Gives the answer's body, or null on any failure.
 */
public class DownloadData extends AsyncTask<Void, Void, String> {

    private static final String TAG = DownloadData.class.getSimpleName();

    /**
     * Read only inside doInBackground, after execute has been called.
     */
    private DownloadDataBuilder builder;

    public DownloadData(Context context, DownloadDataBuilder builder) {
        this.builder = builder;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.getUrl()).openConnection();
            connection.setConnectTimeout(builder.getTimeout());
            connection.setReadTimeout(builder.getTimeout());
            connection.setRequestMethod(builder.getMethod());
            // This is set before the builder's headers, so a "Content-Type" entry among them
            // replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            if (builder.getHeaders() != null) {
                for (Map.Entry<String, String> header : builder.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // A null body leaves output off; setDoOutput has to be called before getOutputStream.
            if (builder.getRawData() != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(builder.getRawData().getBytes("UTF-8"));
                os.close();
            }

            // getResponseCode is the point where the request is actually sent; any status of 400
            // or above, e.g. 404, is logged and gives null without reading the error body.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                Log.e(TAG, builder.getUrl() + " answered " + connection.getResponseCode());
                return null;
            }

            InputStream is = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in 4096-byte chunks until read returns -1, so a body of any length
            // is held whole in memory.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            is.close();
            return body.toString("UTF-8");

        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O errors all end here as null, the same result as a
            // 4xx answer.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, the early null returns included.
            if (connection != null)
                connection.disconnect();
        }
    }
}
