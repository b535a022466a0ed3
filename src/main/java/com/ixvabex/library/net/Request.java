/*
 * Describes one call for HttpRequest: its target, verb, params, the type to parse the reply into,
 * its lane and its listener. execute() gives it a fresh id and hands it to the shared dispatcher.
 */
package com.ixvabex.library.net;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;

public class Request {
    public static final String GET = "GET";
    /**
     * FORM is not an HTTP verb; HttpRequest routes it to a multipart POST through Upload.
     */
    public static final String FORM = "FORM";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String PATCH  = "PATCH";
    public static final String DELETE = "DELETE";

    /* package */ HttpRequest.OnRequestListener onRequestListener;
    Context context;
    /**
     * When true, the request runs in the backstage lane: no progress indicator and no network
     * toast, and cancel() does not drop it.
     */
    boolean backstage = false;

    String url;
    String method;
    Map<String, Object> params;
    Class<?> clazz;
    Type type;

    String requestId;
    /**
     * Copied from HttpRequest's currentTag in onPreExecute; a match with requestId marks the
     * request allowed to show the network toast.
     */
    String activeTag;

    public Request (Context context, String url, String method, Map<String, Object> params) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public Request (Context context, String url, String method, Map<String, Object> params, Class<?> clazz) {
        this(context, url, method, params);
        this.clazz = clazz;
    }

    public Request (Context context, String url, String method, Map<String, Object> params, Type type) {
        this(context, url, method, params);
        this.type = type;
    }

    public void execute() {
        // Each call sets a new 32-character hex id, so executing the same object again gives it a
        // new identity.
        requestId = UUID.randomUUID().toString().replaceAll("-", "");
        HttpRequest.getInstance().execute(this);
    }

    public Request setBackstage(boolean backstage) {
        this.backstage = backstage;
        return this;
    }

    public Request setOnRequestListener(HttpRequest.OnRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
        return this;
    }
}
