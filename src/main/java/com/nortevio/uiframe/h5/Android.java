/*
 * Bridges a web page to native features: each @JavascriptInterface method is callable from page
 * script and acts on the hosting BaseWebActivity inherited from BaseInterface. Such calls arrive
 * on a WebView background thread, so methods that touch views or finish the activity post their
 * work with runOnUiThread. Results flow back by loading javascript: URLs into the activity's
 * WebView, either callbacks the page registered through onEventListener or fixed global functions
 * such as setDate and uploadedPicUrl. Picture methods register a completion listener, show a
 * PhotoDialog, and hand each chosen file path to one of the upload classes, which report back to
 * the page themselves.
 */
package com.nortevio.uiframe.h5;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Toast;

import com.nortevio.chaohu.R;
import com.nortevio.chaohu.activity.HomeActivity;
import com.nortevio.chaohu.activity.LoginActivity;
import com.nortevio.chaohu.tencent.MyIUiListener;
import com.nortevio.quick_ui.core.OnComplateListener;
import com.nortevio.quick_ui.picture.PhotoDialog;
import com.nortevio.quick_ui.util.Picture;
import com.nortevio.uiframe.Constants;
import com.nortevio.uiframe.tool.BaseInterface;
import com.nortevio.uiframe.tool.Common;
import com.nortevio.uiframe.tool.GPS;
import com.nortevio.uiframe.tool.GetAppVersion;
import com.nortevio.uiframe.tool.Setting;
import com.nortevio.uiframe.tool.clearCache.CleanMessageUtil;
import com.nortevio.uiframe.ui.BaseWebActivity;
import com.nortevio.uiframe.utils.UpdateManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Android extends BaseInterface {
	/**
	 * Assigned by isOpen on each call and read only there.
	 */
	private LocationManager lm;

	/**
	 * 事件
	 */
	private Map<String, String> event = new HashMap<>();

	/**
	 * 微信api
	 */
	private IWXAPI api;

	/**
	 * 缩略图
	 */
	private static final int THUMB_SIZE = 150;


	/**
	 * qq
	 */
	private Tencent mTencent;

	/**
	 * The activity given here is the one every bridge method acts on and loads script into.
	 */
	public Android(BaseWebActivity activity) {
		super(activity);
	}

	/**
	 * 获取API地址
	 *
	 * @return url
	 */
	@JavascriptInterface
	public String getApiUrl() {
		// Lets page script build request URLs against the same base the native uploads use.
		return Constants.REQUEST_API_URL;
	}


	/**
	 * 打开单图选择并上传
	 */
	@JavascriptInterface
	public void onlyOnepicture() {
		// The listener gets either a tag holding one file path or a result intent whose "pics"
		// extra lists Picture objects; each path starts its own upload.
		OnComplateListener onComplateListener = new OnComplateListener() {
			@Override
			public void onComplate(int requestCode, int resultCode, Intent data) {
				if (tags != null) {
					String pathName = (String) tags;
					new UploadOnePicture(activity, pathName).start();
				} else if (data != null) {
					// 多选
					List<Parcelable> lists = data.getParcelableArrayListExtra("pics");

					// An empty selection starts no upload, and the page gets no uploading() call.
					if (lists.size() > 0) {
						for (Parcelable parcelable : lists) {
							Picture picture = (Picture) parcelable;
							new UploadOnePicture(activity, picture.path).start();
						}
					}
				}
			}
		};
		// The same listener is handed to both the activity and the dialog, so whichever delivers
		// the pick result reaches it.
		activity.setOnComplateListener(onComplateListener);
		// Limits the picker to a single image.
		new PhotoDialog(activity).show(1, onComplateListener);
	}


	/**
	 * 选择头像图片并上传
	 */
	@JavascriptInterface
	public void picture(final String token) {

		// Same flow as onlyOnepicture, but each file goes to UploadPicture with the page's token
		// attached.
		OnComplateListener onComplateListener = new OnComplateListener() {
			@Override
			public void onComplate(int requestCode, int resultCode, Intent data) {
				if (tags != null) {
					String pathName = (String) tags;
					new UploadPicture(activity, pathName, token).start();
				} else if (data != null) {
					// 多选
					List<Parcelable> lists = data.getParcelableArrayListExtra("pics");

					if (lists.size() > 0) {
						for (Parcelable parcelable : lists) {
							Picture picture = (Picture) parcelable;
							new UploadPicture(activity, picture.path, token).start();
						}
					}
				}
			}
		};
		activity.setOnComplateListener(onComplateListener);
		new PhotoDialog(activity).show(1, onComplateListener);
	}

	/**
	 * 打开多图选择
	 */
	@JavascriptInterface
	public void morePicture(int length) {
		OnComplateListener onComplateListener = new OnComplateListener() {
			@Override
			public void onComplate(int requestCode, int resultCode, Intent data) {
				if (tags != null) {
					String pathName = (String) tags;
					// Each file becomes a separate request, so the page receives one
					// uploadedPicUrl call per file.
					new UploadMorePicture(activity, pathName).start();
				} else if (data != null) {
					// 多选
					List<Parcelable> lists = data.getParcelableArrayListExtra("pics");

					if (lists.size() > 0) {
						for (Parcelable parcelable : lists) {
							Picture picture = (Picture) parcelable;
							new UploadMorePicture(activity, picture.path).start();
						}
					}
				}
			}
		};
		activity.setOnComplateListener(onComplateListener);
		PhotoDialog dialog = new PhotoDialog(activity);
		// Caps the total at eight images: length is how many the page already holds, so length 3
		// lets the user pick 5 more.
		dialog.show(8 - length, onComplateListener);
	}


	@JavascriptInterface
	public void back() {
		// Bridge calls run off the UI thread, so setting the result and finishing are posted to
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exact class match: only a LoginActivity itself, not a subclass, reports LOGIN
				// (-100) as its result before closing.
				if(activity.getClass().equals(LoginActivity.class)){
					activity.setResult(Constants.LOGIN);
				}
				activity.finish();
			}
		});
	}

	/**
	 * Passes the colour string unchanged to the activity, on the UI thread.
	 */
	@JavascriptInterface
	public void barColor(final String color) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setBarColor(color);
			}
		});
	}

	@JavascriptInterface
	public void setStatusBar() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setAndroidNativeLightStatusBar();
			}
		});
	}

	@JavascriptInterface
	public void call(final String number) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));

				// Without CALL_PHONE permission the call is skipped silently; no permission
				// request is made.
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					activity.startActivity(phoneIntent);
				}


			}
		});
	}

	@JavascriptInterface
	public void toast(String msg) {
		Common.showToast(msg);
	}

	@JavascriptInterface
	public String getCacheValue(String key) {
		// Returns null both when the key is absent and when Setting.sp is not yet set up.
		return Setting.sp != null ? Setting.sp.getString(key, null) : null;
	}

	@JavascriptInterface
	public void setCacheValue(String key, String value) {
		// Writes are dropped while Setting.sp is null; apply() saves to disk asynchronously but
		// updates memory at once, so a following getCacheValue sees the value.
		if (Setting.sp != null) {
			SharedPreferences.Editor editor = Setting.sp.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	@JavascriptInterface
	public void removeCacheValue(String key) {
		if (Setting.sp != null) {
			SharedPreferences.Editor editor = Setting.sp.edit();
			editor.remove(key);
			editor.apply();
		}
	}

	@JavascriptInterface
	public void onEventListener(String type, String func) {
		// One callback per event type; registering the same type again replaces the earlier
		// script.
		event.put(type, func);
	}

	@JavascriptInterface
	public void onStart() {
		String onStart = event.get("onStart");
		WebView webView = activity.getWebView();
		if (onStart != null) {
			// The stored text runs as a plain statement, so for onStart the page registers a call
			// expression rather than a bare function.
			webView.loadUrl("javascript:" + onStart);
		}
	}

	@JavascriptInterface
	public void onResume() {
		String onResume = event.get("onResume");
		WebView webView = activity.getWebView();

		if (onResume != null) {
			// Here the stored text is wrapped as (text)(), so the page registers a function
			// expression, e.g. "function(){refresh()}" runs immediately.
			webView.loadUrl("javascript:(" + onResume + ")()");
		}
	}

	@JavascriptInterface
	public String getLocation() {
		return GPS.Build(activity).getLocation();
	}

	@JavascriptInterface
	public void onActivityResult(int requestCode, int resultCode) {

		String onActivityResult = event.get("onActivityResult");
		WebView webView = activity.getWebView();

		if (onActivityResult != null) {
			Log.i("event", "javascript:(" + onActivityResult + ")(" + requestCode + "," + resultCode + ")");
			// Passes both codes as numeric arguments, e.g. request 0 and result -1 produce
			// (fn)(0,-1).
			webView.loadUrl("javascript:(" + onActivityResult + ")(" + requestCode + "," + resultCode + ")");
		}
	}


	/**
	 * 获得缓存文件大小
	 *
	 * @return
	 */
	@JavascriptInterface
	public String getCacheDataSize() {
		// A failure while measuring yields an empty string instead of an exception reaching the
		// page.
		String cacheSize = "";
		try {
			cacheSize = CleanMessageUtil.getTotalCacheSize(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheSize;
	}

	/**
	 * 清除缓存
	 */
	@JavascriptInterface
	public void removeCacheData() {
		CleanMessageUtil.clearAllCache(activity);
	}

	@JavascriptInterface
	/**
	 * 获得设备唯一码
	 */
	public String getMacAddress() {
		// Returns Settings.Secure.ANDROID_ID, not a network hardware address.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 关闭界面
	 */
	@JavascriptInterface
	public void closeActivity() {
		Intent intent = new Intent(activity, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK discards every activity in the task, leaving LoginActivity as
		// the only one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);

	}

	/**
	 * 关闭界面
	 */
	@JavascriptInterface
	public void CloseAllActivity() {
		Intent intent = new Intent(activity, HomeActivity.class);
		// Same task reset as closeActivity, but HomeActivity becomes the sole activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);

	}

	/**
	 * 登陆界面
	 */
	@JavascriptInterface
	public void loginActivity() {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("url", "login.html");
		// Passes login.html under the "url" extra and requests a result with code 100, then
		// finishes this activity right away.
		activity.startActivityForResult(intent, 100);
		activity.finish();

	}


	/**
	 * 获得app版本
	 */
	@JavascriptInterface
	public int getAppVersion() {
		return GetAppVersion.getVersion(activity);
	}


	/**
	 * 获得app版本名
	 */
	@JavascriptInterface
	public String getAppVersionName() {
		return GetAppVersion.getVersionName(activity);
	}


	/**
	 * 获取Gps是否开启
	 *
	 * @return boolean
	 */
	@JavascriptInterface
	public boolean isOpen(){
		// Checks the GPS provider only; network-based location being on still yields false.
		lm =(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	@JavascriptInterface
	public void initGPS(){
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		//判断GPS模块是否开启，如果没有则提示用户开启
			if (!gpsEnable) {
			// The prompt appears only when GPS is off; otherwise the method does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("打开定位权限");

			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage("示例资讯需要使用你当前的位置信息，请打开手机定位");
			builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Toast.makeText(activity, "位置信息获取失败，请打开GPS定位服务后再使用",
							Toast.LENGTH_SHORT).show();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	/**
	 * 显示日期选择框，选定后回调页面的setDate
	 */
	@JavascriptInterface
	public void showDatePickerDialog(int year, int month, int day) {
		// DatePickerDialog months run 0 to 11, both for the initial month passed in and the one
		// reported back, so picking 5 March calls setDate(year, 2, 5).
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebView webView = activity.getWebView();
						// The page must define a global setDate function to receive the picked
						// date.
						webView.loadUrl(String.format("javascript:(setDate)(%d,%d,%d)", year, month, day));
					}
				});
			}
		}, year, month, day);
		datePickerDialog.show();
	}

	/**
	 * WeChat share
	 */
	@JavascriptInterface
	public void shareWechatFriend(int type, String title, String desc, String imgUrl, String jumpUrl) {
		// A fresh API object is created and registered on every share call.
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);

		// 将应用注册到微信

		api.registerApp("YOUR_WECHAT_APP_ID");

		if (!api.isWXAppInstalled()) {
			Common.showToast("你还没有安装微信");
		} else {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = jumpUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;

			try {
				// The thumbnail is downloaded synchronously on the bridge thread, so a slow image
				// host delays the whole share.
				Bitmap thumb = BitmapFactory.decodeStream(new java.net.URL(imgUrl).openStream());

				// content that is no image gives no thumbnail, as a failed download does
				if (thumb != null) {
					// Scaled to a fixed 150 by 150 square regardless of aspect ratio; the
					// full-size bitmap is recycled once the copy exists.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
					thumb.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				}
			} catch (IOException e) {
				// A failed download only loses the thumbnail; the share still goes out without it.
				e.printStackTrace();
			}


			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// type 0 shares to a chat session; any other value posts to the timeline.
			req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			boolean result = api.sendReq(req);

			// Only a failure to hand the request over is reported, and only by toast; the page is
			// not called back either way.
			if (!result) {
				Common.showToast("分享失败");
			}
		}
	}

	@JavascriptInterface
	public void shareQQFriend(String title, String desc, String imgUrl, String jumpUrl) {

		// Without an installed QQ client only a toast is shown.
		if (!isQQClientAvailable(activity)) {
			Common.showToast("你还没有安装QQ");
		} else {
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, activity.getApplicationContext());
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", desc);
			params.putString("targetUrl", jumpUrl);
			params.putString("imageUrl", imgUrl);
			params.putString("appName", "示例资讯");
			// The outcome goes to a new MyIUiListener; the page is not called back from here.
			mTencent.shareToQQ(activity, params, new MyIUiListener());
		}
	}

	@JavascriptInterface
	public void shareQzone(String title, String desc, String[] imgUrls, String jumpUrl) {
		if (!isQQClientAvailable(activity)) {
			Common.showToast("你还没有安装QQ");
		} else {
			Common.showToast(imgUrls.toString());

			mTencent = Tencent.createInstance(Constants.QQ_APP_ID, activity.getApplicationContext());
			final Bundle params = new Bundle();
			int QzoneType = 0;
			params.putInt("req_type", QzoneType);
			params.putString("title", title);
			params.putString("summary", desc);
			params.putString("targetUrl", jumpUrl);
			// The array is copied into an ArrayList so it can be stored with putStringArrayList.
			ArrayList<String> imageUrls = new ArrayList<>();
			for (int i = 0; i < imgUrls.length; i++) {
				imageUrls.add(imgUrls[i]);
			}
			params.putStringArrayList("imageUrl", imageUrls);
			mTencent.shareToQzone(activity, params, new MyIUiListener());
		}
	}

	/**
	 * Scans every installed package for either QQ package name, ignoring case; a null list or no
	 * match gives false.
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * 判断是否更新版本
	 */
	@JavascriptInterface
	public void checkIsUpdateVersion(int newVersionCode, String newVersionName) {
		int versionCode = getAppVersion();
		// Only a strictly higher code triggers the update: installed 12 with newVersionCode 13 and
		// name 1.3.0 builds a download ending app-release-1.3.0.apk, while 12 or lower does
		// nothing.
		if (newVersionCode > versionCode) {
			UpdateManager updateManager = new UpdateManager(activity);
			updateManager.setIsNew(false);
			updateManager.setApkUrl("https://api-gateway.example/download-apk/app-release-" + newVersionName + ".apk");
			updateManager.checkUpdateInfo();
		}
	}

}
