/*
 * Sends POST requests to a server URL and reports the results through an OnHttpRequestListener.
 * Each sending path first checks that the network is available; if it is not, it shows a toast and
 * returns without calling the listener. Otherwise it packs the URL and parameter map into an
 * HttpRequestData and passes it to HttpRequest.async. request sends the map form-urlencoded
 * through the private helper, while upload sends it as multipart form data.
 */
package com.nortevio.uiframe.net;

import android.content.Context;

import com.nortevio.uiframe.tool.DeviceState;
import com.nortevio.uiframe.tool.Toast;

import java.util.HashMap;
import java.util.Map;

public class Api {
    /**
     * API 链接
     *
     * @param mData 请求参数
     * @param h     异步监听
     */
    private static void _request(Context context, String api, Map<String, Object> mData, OnHttpRequestListener h) {
        if (!DeviceState.isNetworkAvailable(context)) {
            Toast.show("网络未准备好");
            return;
        }
        HttpRequestData data = new HttpRequestData(
                api,
                HttpRequestData.POST,
                HttpRequestData.ENC_TYPE_URLENCODE,
                mData
        );
        HttpRequest.async(context, data, h);
    }

    /**
     * 上传文件
     *
     * @param mData 请求参数
     * @param h     异步监听
     */
    public static void upload(Context context, String api, Map<String, Object> mData, OnHttpRequestListener h) {
        if (!DeviceState.isNetworkAvailable(context)) {
            Toast.show("网络未准备好");
            return;
        }
        HttpRequestData data = new HttpRequestData(
                api,
                HttpRequestData.POST,
                HttpRequestData.ENC_TYPE_DATA,
                mData
        );
        HttpRequest.async(context, data, h);
    }

    /**
     * 与服务器交互的统一接口
     *
     * @param mData 请求参数
     * @param h     异步监听
     */
    public static void request(Context context, String api, Map<String, Object> mData, OnHttpRequestListener h) {
        // A null map is replaced by an empty one before sending, so the urlencoded body ends up
        // empty either way.
        if (null == mData) mData = new HashMap<String, Object>();

        // Exceptions thrown while building or starting the request are printed and swallowed, and
        // the listener is not called for them.
        try {
            _request(context, api, mData, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
