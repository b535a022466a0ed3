/*
 * Holds shared static settings and the application context for the UI library.
 * Application.onCreate must call setAppContext before other code reads the context or the package
 * check.
 */
package com.nortevio.quick_ui;

import android.content.Context;
import android.os.Environment;

import com.ixvabex.library.utils.StringUtils;

public class Config {
    public static boolean debugMode = false;
    public static boolean umengAnalytics = false;


    public static int connectTimeout = 30000;
    public static int readTimeout = 30000;

    public static String charset = "UTF-8";

    //头像尺寸
    public static int ICON_WIDTH = 60;
    public static int ICON_HEIGHT = 60;

    //默认LIMIT
    public static int START = 0;
    public static int COUNT = 10;

    public static int IMAGE_QUALITY = 70;

    public static String uploadCachePath;


    // 判断当前包名是否为本应用
    static class ChaohuPackageCheck {
        /**
         * Worked out once, when the holder class is first used; it reads the context, so
         * setAppContext must have run by then.
         */
        public static boolean isChaohuApp = isChaohuPackage();
    }
    private static boolean isChaohuPackage() { return "com.nortevio.chaohu".equals(getAppContext().getPackageName()); }


    private static Context context;
    public static void setAppContext(Context appContext) {
        context = appContext;
        // 未设置时使用外部存储中的默认上传缓存目录
        if (StringUtils.isEmpty(uploadCachePath)) {
            // For example: external storage root + /Android/data/com.nortevio.chaohu/cache/upload.
            uploadCachePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache";
            uploadCachePath = uploadCachePath + "/upload";
        }
        // The underlying library receives the same context, so both hold one context.
        com.ixvabex.library.app.Config.setAppContext(appContext);
    }
    public static Context getAppContext() {
        return context;
    }


}
