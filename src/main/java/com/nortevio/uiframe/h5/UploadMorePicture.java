/*
 * Uploads one local image to the multi-image endpoint and reports the outcome to the page's
 * script. start() first checks that the file exists and is readable; if not, nothing is sent and
 * the page is not told. Otherwise it calls the page's uploading(), sends the file as the "data"
 * field through Api.upload, and ends with uploadedPicUrl(code, path) on success or
 * uploadedPicUrl(code, null) on error.
 */
package com.nortevio.uiframe.h5;

import com.nortevio.uiframe.Constants;
import com.nortevio.uiframe.net.Api;
import com.nortevio.uiframe.net.OnHttpRequestListener;
import com.nortevio.uiframe.ui.BaseWebActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMorePicture{

    private BaseWebActivity webActivity;
    private String filePath;

    public UploadMorePicture(BaseWebActivity webActivity, String filePath) {
        this.webActivity = webActivity;
        this.filePath = filePath;
    }

    public void start(){
        File file = new File(filePath);
        if(file.exists() && file.canRead()){
            Map<String, Object> mData = new HashMap<>();
            mData.put("data", file);
            // Tells the page an upload is starting before the request goes out.
            webActivity.getWebView().loadUrl("javascript:uploading()");
            Api.upload(webActivity, Constants.UPLOAD_MORE_PICTURE, mData, new OnHttpRequestListener() {
                @Override
                public void parse(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString and getInt throw when a key is missing, so a reply lacking
                        // item or code is routed to error with code 600.
                        final String imgPath = jsonObject.getString("item");
                        final int code = jsonObject.getInt("code");
                        // 路径作为转义后的JS字符串传入页面
                        webActivity.getWebView().loadUrl("javascript:uploadedPicUrl(" + code + "," + JSONObject.quote(imgPath) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // a reply without its JSON item still ends the page's upload
                        error(600, "接口错误");
                    }
                }

                @Override
                public void error(int code, String msg) {
                    super.error(code, msg);
                    webActivity.getWebView().loadUrl("javascript:uploadedPicUrl(" + code + ", null)");
                }
            });
        }
    }
}
