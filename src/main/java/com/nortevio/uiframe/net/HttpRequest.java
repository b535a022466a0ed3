/*
 * Performs POST requests and reports each outcome as a Result holding a status code and a reply
 * body. sync is the blocking call, and async runs it on a background thread. sync picks the
 * transport from the encoding type: urlencoded bodies go through HttpURLConnection, and multipart
 * bodies go through the Apache HttpClient. async starts HttpRequestRunnable on a new thread, and
 * that runnable posts the Result to a Handler on the main looper. The handler sends status 200 to
 * the listener's execute, and sends every other status, or a null Result, to its error.
 */
package com.nortevio.uiframe.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortevio.uiframe.tool.Common;
import com.nortevio.uiframe.tool.DeviceState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
    /**
     * Joins the entries as key=value pairs separated by &, URL-encoding only the values with the
     * given charset, so {a=1, b=x y} becomes a=1&b=x+y in the map's iteration order. A null value
     * is sent as the text null.
     */
    private static StringBuffer getRequestData(Map<String, Object> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            if (null != params) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue() + "", encode)).append("&");
                }

                // Removes the trailing &. For an empty map this throws on the empty buffer, and
                // the catch below then returns that empty buffer.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer;
    }

    /**
     * Multipart upload with a 30000 ms socket timeout. The status is the reply's HTTP status; 601
     * means a timeout and 600 means any other IO error.
     */
    private static Result post(String url, MultipartEntityBuilder multipartBuilder) {
        Result result = new Result();
        result.status = 0;
        result.html = "未知错误";

        HttpClient httpClient = null;
        try {
            multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.socket.timeout", 30000);
            HttpPost postRequest = new HttpPost(url);
            HttpEntity entity = multipartBuilder.build();
            postRequest.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(postRequest);
            // Any status is kept together with its body, so a non-200 reply reaches the listener's
            // error with the server's own text.
            result.status = httpResponse.getStatusLine().getStatusCode();
            result.html = EntityUtils.toString(httpResponse.getEntity());
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends IOException, so this catch has to stay before the
            // IOException one to keep 601 apart from 600.
            result.status = 601;
            result.html = "请求超时";
        } catch (IOException e) {
            result.status = 600;
            result.html = "接口错误";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Sends an already encoded form body with 5000 ms connect and read timeouts, after logging the
     * URL and body. For any status other than 200 the body is read from the error stream, so
     * server error text still reaches the caller; lines are joined without their line breaks. A
     * timeout gives 601 and any other IO error gives 600. Any other exception leaves status 0 with
     * the generic message.
     */
    private static Result post(String url, byte[] data) {
        Log.i("Request", url + "\n" + new String(data));

        Result result = new Result();
        result.status = 0;
        result.html = "未知错误";

        StringBuilder buffer = new StringBuilder();

        BufferedReader in = null;
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestMethod("POST");
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));

            conn.setInstanceFollowRedirects(true);

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            // The body is written in full before getResponseCode, because the connection takes no
            // more output once the response is being read.
            outputStream.close();

            result.status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != result.status)
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
            else
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));

            String line;
            while ((line = in.readLine()) != null)
                buffer.append(line);

            result.html = buffer.toString();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.status = 601;
            result.html = "网络故障";
        } catch (IOException e) {
            e.printStackTrace();
            result.status = 600;
            result.html = "网络故障";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Common.close(in);
            // conn stays null when the URL is malformed
            if (conn != null) conn.disconnect();
        }

        return result;
    }

    /**
     * Returns null when the method is not POST or the encoding type is neither known value; async
     * turns that null into error 603. Urlencoded data is encoded as UTF-8 text and then turned
     * into the body bytes. For multipart data, File values become binary parts labelled image/jpeg
     * with the file's own name, and String values become text parts. Null values and values of any
     * other type are left out, and a null map sends an empty multipart body.
     */
    public static Result sync(HttpRequestData data) {
        Result result = null;

        int method = data.getMethod();

        if (HttpRequestData.POST == method) {
            if (HttpRequestData.ENC_TYPE_URLENCODE == data.getEncType()) {
                byte[] rData = getRequestData(data.getData(), "utf-8").toString().getBytes();
                result = post(data.getUrl(), rData);
            } else if (HttpRequestData.ENC_TYPE_DATA == data.getEncType()) {
                MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
                Map<String, Object> mData = data.getData();

                if (null != mData) {
                    for (Map.Entry<String, Object> entry : mData.entrySet()) {
                        Object obj = entry.getValue();
                        if (obj != null) {
                            if (obj instanceof File) {
                                File file = (File) obj;
                                multipartEntity.addBinaryBody(entry.getKey(), file, ContentType.create("image/jpeg"), file.getName());
                            } else if (obj instanceof String) {
                                multipartEntity.addTextBody(entry.getKey(), (String) obj, ContentType.DEFAULT_TEXT);
                            }

                        }
                    }
                }

                result = post(data.getUrl(), multipartEntity);
            }
        }

        return result;
    }

    /**
     * Returns without starting a thread or calling the listener when the network is unavailable.
     * The handler is bound to the context's main looper, so execute and error run on the UI thread
     * whichever thread called async.
     */
    public static void async(final Context context, HttpRequestData data, final OnHttpRequestListener onHttpRequestListener) {

        if (!DeviceState.isNetworkAvailable(context)) return;

        @SuppressLint("HandlerLeak") Handler mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Without a listener the request still runs, but its result is dropped.
                if (null != onHttpRequestListener) {
                    Result result = (Result) msg.obj;
                    if (null == result) {
                        onHttpRequestListener.error(603, "未实现的请求方式");
                    } else if (HttpURLConnection.HTTP_OK == result.status) {
                        onHttpRequestListener.execute(context, result.html);
                    } else {
                        onHttpRequestListener.error(result.status, result.html);
                    }
                }
            }
        };

        new Thread(new HttpRequestRunnable(mHandler, data)).start();
    }

    /**
     * Runs the blocking sync call off the main thread and hands its Result, which may be null, to
     * the handler as the message object.
     */
    public static class HttpRequestRunnable implements Runnable {
        private Handler mHandler;
        private HttpRequestData mData;

        public HttpRequestRunnable(Handler handler, HttpRequestData data) {
            mHandler = handler;
            mData = data;
        }

        @Override
        public void run() {
            HttpRequest.Result result = HttpRequest.sync(mData);
            Message msg = mHandler.obtainMessage();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * status is an HTTP status code or one of the local codes 0, 600 or 601, and html is the reply
     * body or a short error message.
     */
    public static class Result {
        public int status;
        public String html;
    }
}
