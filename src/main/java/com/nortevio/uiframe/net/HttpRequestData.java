/*
 * Holds the URL, method, encoding type and parameter map for one request, set once in the
 * constructor and read by HttpRequest.sync.
 */
package com.nortevio.uiframe.net;

import java.util.Map;

public class HttpRequestData {
    /**
     * POST has the same value, 1, as ENC_TYPE_URLENCODE, so method and encoding constants must go
     * in their own parameters.
     */
    public static final int POST = 0x01;
    public static final int ENC_TYPE_URLENCODE = 0x01;
    public static final int ENC_TYPE_DATA = 0x02;
    private String url;
    private Map<String, Object> data;
    private int method;
    private int encType;

    /**
     * The map is kept as the same reference, so changes made to it before the background thread
     * reads it reach the request.
     */
    public HttpRequestData(String api, int method, int encType, Map<String, Object> data) {
        url = api;
        this.method = method;
        this.data = data;
        this.encType = encType;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public int getEncType() {
        return encType;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
