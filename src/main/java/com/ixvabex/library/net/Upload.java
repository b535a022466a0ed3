/*
 * Sends multipart form POSTs with the HttpClient library and returns a Result, as the
 * HttpURLConnection helpers do. postForm() builds a new client from getHttpClient() on each call
 * and adds each params entry as a binary part. It lets an OnPostFormListener adjust the request,
 * reads a 2xx reply body as text, then shuts that client's connection manager down.
 */
package com.ixvabex.library.net;

import android.util.Log;

import com.ixvabex.library.app.Config;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.params.ConnManagerParams;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("deprecation")
public class Upload {
    private static String logTag = "Upload";

    /**
     * Each call builds a new client with its own connection manager, 30-second pool, connect and
     * socket timeouts, plain sockets on port 80 and TLS on port 443.
     */
    public static synchronized HttpClient getHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, Config.charset);
        // The client sends Expect: 100-continue and waits for the server's go-ahead before
        // streaming the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        ConnManagerParams.setTimeout(params, 30000);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        return new DefaultHttpClient(conMgr, params);
    }

    public static Result postForm(String url, Map<String, Object> params, HttpRequest.OnPostFormListener postFormListener, String tag) {
        Result result = new Result();
        result.tag = tag;

        HttpClient client = Upload.getHttpClient();
        HttpPost httpPost = new HttpPost(url);

        MultipartEntityBuilder multiEntity = MultipartEntityBuilder.create();
        try {
            // A null params map throws here, and the catch returns a Result whose responseCode is
            // still 0.
            Iterator<String> iterator = params.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                Object value = params.get(key);
                // Every entry becomes a binary part: byte arrays and files are added directly,
                // each file of a File[] goes under the same key, and any other value is sent as
                // its String.valueOf text encoded in Config.charset. Example: {name="a", img=file}
                // yields two parts, named name and img.
                if(value instanceof byte[]) {
                    byte[] bytes = (byte[]) value;
                    multiEntity.addBinaryBody(key, bytes);
                } else if(value instanceof File) {
                    multiEntity.addBinaryBody(key, (File) value);
                } else if(value instanceof File[]) {
                    File[] files = (File[]) value;
                    for(File file : files) {
                        multiEntity.addBinaryBody(key, file);
                    }
                } else {
                    multiEntity.addBinaryBody(key, String.valueOf(value).getBytes(Config.charset));
                }
            }

            httpPost.setEntity(multiEntity.build());
            if (postFormListener != null) {
                // Runs after the entity is set and before sending, so the listener can add headers
                // or replace the entity.
                postFormListener.beforeConnect(httpPost, tag);
            }
            HttpResponse response = client.execute(httpPost);
            result.responseCode = response.getStatusLine().getStatusCode();
            if (Config.debugMode) Log.d(logTag, "" + result.responseCode);
            if (result.responseCode >= 200 && result.responseCode < 300) {
                HttpEntity resEntity = response.getEntity();
                // Non-2xx replies, and 2xx replies without an entity, leave json null.
                if (resEntity != null) {
                    String json = EntityUtils.toString(resEntity);
                    if (Config.debugMode) Log.d(logTag, json);
                    result.json = json;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The client belongs to this call alone, so shutting its manager down frees its
            // sockets without affecting other uploads.
            client.getConnectionManager().shutdown(); // Deprecated
        }
        return result;
    }
}
