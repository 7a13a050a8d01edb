package lk.bhasha.sdk.model;

import java.util.Map;

/**
 * What service.DownloadData sends: URL, method, timeout, headers and a raw body.
 */
public class DownloadDataBuilder {

    private String url;
    private int timeout;
    private String method;
    private Map<String, String> headers;
    private String rawData;

    /**
     * @param url     - where the request goes
     * @param timeout - connect and read timeout in milliseconds, 0 = no limit (as HttpURLConnection takes it)
     * @param method  - "GET", "POST" ...
     */
    public DownloadDataBuilder init(String url, int timeout, String method) {
        this.url = url;
        this.timeout = timeout;
        this.method = method;
        return this;
    }

    public DownloadDataBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DownloadDataBuilder setRawData(String rawData) {
        this.rawData = rawData;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getRawData() {
        return rawData;
    }
}
