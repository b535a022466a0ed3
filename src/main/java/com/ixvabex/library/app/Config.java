/*
 * Static settings shared across the process: debug and analytics switches, network timeouts and
 * charset, icon size, paging start and page size, image quality and the upload cache path.
 * setAppContext must run before getAppContext or suit is used. It also fills uploadCachePath when
 * that path has not been set.
 */
package com.ixvabex.library.app;

import android.content.Context;
import android.os.Environment;

import com.ixvabex.library.utils.StringUtils;

/**
 * library项目默认配置
 * 
 */
public class Config {

	/**
	 * 开发模式 ，true 为测试版本 false为发行版本
	 */
	public static boolean debugMode = false;

	/** 友盟统计开关 */
	public static boolean umengAnalytics = false;

	/** 网络连接超时时长，默认30秒 */
	public static int connectTimeout = 30 * 1000;

	/** 网络读取超时时长，默认30秒 */
	public static int readTimeout = 30 * 1000;

	/** 网络请求编码格式 */
	public static String charset = "UTF-8";

	public static int ICON_WIDTH = 60;

	public static int ICON_HEIGHT = 60;

	public static int START = 0;

	public static int COUNT = 10;

	public static int IMAGE_QUALITY = 70;

	public static String uploadCachePath;

	private static Context appContext;

	/** 延迟计算包名比较结果 */
	static class SuitCheck {
		/**
		 * Evaluated once, when suit() first loads SuitCheck. A context set later does not change
		 * it.
		 */
		public static boolean isSuit = isSuitPackage();
	}

	private static boolean isSuitPackage() {
		// Compares the application's package name with one fixed package name.
		return "com.daxia360.prawn".equals(Config.getAppContext().getPackageName());
	}

	public static Context getAppContext() {
		return Config.appContext;
	}

	public static void setAppContext(Context appContext) {
		Config.appContext = appContext;
		// Only fills in the path when it is empty, so a path set before this call is kept.
		if (StringUtils.isEmpty(Config.uploadCachePath)) {
			// For package a.b this gives the external storage root followed by
			// /Android/data/a.b/cache, and then /upload is appended.
			String sdcardPath = Environment.getExternalStorageDirectory() + "/Android/data/" + Config.appContext.getPackageName() + "/cache";
			Config.uploadCachePath = sdcardPath + "/upload";
		}
	}

	public static boolean suit() {
		return SuitCheck.isSuit;
	}

}
