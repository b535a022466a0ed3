/*
 * Makes blocking HTTP calls over HttpURLConnection and reports each outcome as a Result that
 * carries the status code and, for 2xx replies only, the body text. execute() builds a request
 * body from the params map and sends it with the given verb. httpGet() turns params into a query
 * string and delegates to its URL-only overload. Both let an OnUrlConnectionListener adjust the
 * connection before it connects and inspect it after the body is read. checkConnection() is a
 * separate reachability test that HttpRequest calls before a task starts.
 */
package com.ixvabex.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.ixvabex.library.app.Config;
import com.ixvabex.library.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    private static String logTag = "HttpUtils";
    /**
     * These are reserved params keys: a value under STREAM is sent as raw bytes, and a value under
     * JSON as a text/json body.
     */
    public static final String JSON = "json_params";
    public static final String STREAM = "stream_params";

    /**
     * Create and initialize a new HttpUrlConnection.
     */
    private static HttpURLConnection openConnection(String url) {
        // Returns null when the URL cannot be parsed or opened; the error is only logged.
        HttpURLConnection urlConnection = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(Config.connectTimeout);
            urlConnection.setReadTimeout(Config.readTimeout);
        } catch (Exception e) {
            Log.e(logTag, "Error in getUrlConnection - " + e);
        }
        return urlConnection;
    }

    /**
     * Disables keep-alive on devices older than API level 8.
     */
    @SuppressWarnings("deprecation")
    private static void configureKeepAlive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This is a process-wide system property, so it affects every HttpURLConnection opened
            // afterwards, not just this one.
            System.setProperty("http.keepAlive", "false");
        }
    }

    private static void closeQuietly(HttpURLConnection urlConnection, InputStream is, OutputStream os) {
        try {
            if (os != null) os.close();
            if (is != null) is.close();
        } catch (IOException e) {
            // Suppress. There's nothing meaningful that can be done here.
        }
        // Disconnect sits outside the try, so it still runs when a close throws.
        if (urlConnection != null) urlConnection.disconnect();
    }

    /**
     * 检查是否连接上网络。
     */
    public static boolean checkConnection(Context context) {
        boolean isConnected = false;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // 判断当前网络是否已经连接（移动网络或 Wi-Fi）
            if (info != null && info.isConnected()) {
                // Only mobile and Wi-Fi links count; any other connected network type, such as
                // Ethernet, gives false.
                isConnected = (info.getType() == ConnectivityManager.TYPE_MOBILE ||
                        info.getType() == ConnectivityManager.TYPE_WIFI);
            }
        }
        return isConnected;
    }

    public static Result execute(String url, String method, Map<String, Object> params, HttpRequest.OnUrlConnectionListener urlConnectionListener, String tag) {
        // Config.charset is used both to URL-encode the params and to decode the response.
        return execute(url, method, params, Config.charset, urlConnectionListener, tag);
    }

    public static Result execute(String url, String method, Map<String, Object> params, String charset, HttpRequest.OnUrlConnectionListener urlConnectionListener, String tag) {
        Result result = new Result();
        result.tag = tag;
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        try {
            StringBuffer sbf = new StringBuffer("");
            String contentType = null;
            String value = null;
            byte[] entity = null;
            // The body is chosen in this order: no params gives an empty body, then a STREAM
            // entry, then a JSON entry, and either of those means all other keys are ignored;
            // otherwise every entry is form-encoded.
            if (params == null) {
                contentType = "application/x-www-form-urlencoded";
                entity = sbf.toString().getBytes();
            } else if (params.get(STREAM) != null) {
                contentType = "application/x-www-form-urlencoded";
                entity = (byte[]) params.get(STREAM);
            } else if (params.get(JSON) != null) {
                contentType = "text/json";
                sbf.append(params.get(JSON));
                // getBytes() with no argument uses the platform default charset (UTF-8 on
                // Android), not the charset parameter.
                entity = sbf.toString().getBytes();
            } else {
                contentType = "application/x-www-form-urlencoded";
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    value = null;
                    Object object = params.get(key);
                    if (object instanceof String) {
                        value = (String) object;
                    } else {
                        // Non-string values go through String.valueOf, so a null value is sent as
                        // the text null.
                        value = String.valueOf(object);
                    }
                    // The "param" entry is sent without URL encoding
                    String par = key + "=" + ("param".equals(key) ? params.get(key) : URLEncoder.encode(value, charset));
                    // Example: {q="a b", n=2} builds "&q=a+b&n=2" in map iteration order, and
                    // deleteCharAt below strips the leading "&".
                    sbf.append("&").append(par);
                }
                sbf.deleteCharAt(0);
                entity = sbf.toString().getBytes();
            }

            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(Config.connectTimeout);
            urlConnection.setReadTimeout(Config.readTimeout);
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            // DELETE sends no body, so output is disabled here and nothing is written below.
            urlConnection.setDoOutput(!"DELETE".equals(method));
            urlConnection.setRequestProperty("Content-Type", contentType);
            urlConnection.setRequestProperty("Content-Length", String.valueOf(entity.length));
            // Called before the output stream is opened, while the connection is not yet made, so
            // the listener can still add headers or change settings.
            if (urlConnectionListener != null) {
                urlConnectionListener.beforeConnect(urlConnection, tag);
            }
            if (!"DELETE".equals(method)) {
                out = urlConnection.getOutputStream();
                out.write(entity, 0, entity.length);
            }
            if (Config.debugMode) {
                Log.d(logTag, "url: " + url + ", params: " + sbf.toString());
            }

            // getResponseCode() completes the request and waits for the status line.
            result.responseCode = urlConnection.getResponseCode();
            if (Config.debugMode) {
                Log.d(logTag, "responseCode: " + result.responseCode);
            }
            // Non-2xx replies leave json null and keep only the status code.
            if (result.responseCode >= 200 && result.responseCode < 300) {
                result.json = FileUtils.read(urlConnection.getInputStream(), charset);
                if (Config.debugMode) {
                    Log.d(logTag, result.json);
                }
            }
            if (urlConnectionListener != null) {
                // afterConnect runs only when no exception was thrown earlier in the try.
                urlConnectionListener.afterConnect(urlConnection, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Try to keep the response code after a failure.
                result.responseCode = urlConnection.getResponseCode();
            } catch (Exception e2) {
            }
        } finally {
            // Only the output stream is closed here; the input stream goes to FileUtils.read, and
            // disconnect releases the connection in either case.
            closeQuietly(urlConnection, null, out);
        }
        return result;
    }

    /**
     * Sends a GET to the URL as given; when openConnection returns null, the Result has code 0 and
     * no json.
     */
    public static Result httpGet(String url, HttpRequest.OnUrlConnectionListener urlConnectionListener, String tag) {
        if (Config.debugMode) {
            Log.d(logTag, url);
        }

        Result result = new Result();
        result.tag = tag;

        // The setting is applied before opening so it is already in force for this connection.
        configureKeepAlive();
        HttpURLConnection urlConnection = openConnection(url);
        if (urlConnection == null) return result;
        if (urlConnectionListener != null) {
            // As in execute(), this runs before the connection is made; the getResponseCode() call
            // below makes it.
            urlConnectionListener.beforeConnect(urlConnection, tag);
        }
        try {
            result.responseCode = urlConnection.getResponseCode();
            if (result.responseCode >= 200 && result.responseCode < 300) {
                result.json = FileUtils.read(urlConnection.getInputStream(), Config.charset);
                if (Config.debugMode) {
                    Log.d(logTag, result.json);
                }
            }
            if (urlConnectionListener != null) {
                urlConnectionListener.afterConnect(urlConnection, tag);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Try to keep the response code after a failure.
                result.responseCode = urlConnection.getResponseCode();
            } catch (Exception e2) {
            }
        } finally {
            closeQuietly(urlConnection, null, null);
        }
        return result;
    }

    public static Result httpGet(String url, Map<String, Object> params, HttpRequest.OnUrlConnectionListener urlConnectionListener, String tag) {
        StringBuffer sbf = new StringBuffer("");
        try {
            String value = null;
            // A null or empty map leaves the URL unchanged. Example: {id=7, q="x y"} on "/p" gives
            // "/p?id=7&q=x+y" when iterated in that order.
            if(params != null && !params.isEmpty()) {
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    value = null;
                    Object object = params.get(key);
                    if (object instanceof String) {
                        value = (String) object;
                    } else {
                        value = String.valueOf(object);
                    }
                    String par = key + "=" + URLEncoder.encode(value, Config.charset);
                    sbf.append("&").append(par);
                }
                sbf.deleteCharAt(0);
                // A "?" is always added here, so the URL passed in is expected to have no query
                // yet.
                url += "?" + sbf.toString();
            }
        } catch (UnsupportedEncodingException e) {
            // The caller receives null instead of a Result; HttpRequest's doInBackground then ends
            // with a null result.
            return null;
        }
        return httpGet(url, urlConnectionListener, tag);
    }
}
