/*
 * One process-wide helper that runs a blocking HTTP request, so it must be called off the main
 * thread, as the AsyncTasks here do. makeServiceCall encodes the parameters once, then either
 * appends them to the URL or writes them as the body. It reads the whole answer into memory and
 * disconnects whenever a connection was opened.
 */
package lk.bhasha.rupa.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Makes HTTP calls and returns the response body as a String, or null on any failure (an
 * IOException or a non-2xx status). POST parameters go form-encoded (UTF-8) in the body, GET
 * parameters in the query string.
 */
public class ServiceHandler {
    private static ServiceHandler instance;

    private ServiceHandler() {
    }

    public static synchronized ServiceHandler getInstance() {
        if (instance == null) {
            instance = new ServiceHandler();
        }
        return instance;
    }

    public String makeServiceCall(String url, String method) {
        return makeServiceCall(url, null, method);
    }

    public String makeServiceCall(String url, List<NameValuePair> params, String method) {
        HttpURLConnection connection = null;
        try {
            String query = encodeParameters(params);
            // method.equals throws on a null method. Any method other than "POST" gets the query
            // in the URL.
            boolean isPost = method.equals("POST");

            if (!isPost && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s between reads. A timeout is an IOException, so the call
            // yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);

            if (isPost) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length is the UTF-8 byte count, not the char count; a Sinhala value
                // takes several bytes per char.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
            }

            // getInputStream throws for a 4xx or 5xx status, so the status is checked before
            // reading.
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                return null;
            }
            return readStream(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * name=value pairs joined with '&'; a null value is sent as an empty one.
     */
    private String encodeParameters(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Example: [("type","tv"),("q","a b")] encodes to "type=tv&q=a+b".
                String value = pair.getValue() == null ? "" : pair.getValue();
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bos.write(buffer, 0, read);
        }
        is.close();
        // Decoding once at the end keeps a multi-byte UTF-8 char intact when it is split across
        // two 4096-byte reads.
        return bos.toString("UTF-8");
    }
}
