package com.nortevio.uiframe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity {
	
	private static Stack<Activity> stacks = new Stack<Activity>();
	
	protected final static String LOCAL_PATH = "file:///android_asset/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("in activity", getClass().getName());
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	protected void startWebActivity(Class<? extends BaseWebActivity> activity, String url) {
		Intent intent = new Intent(this, activity);
		url = getLocalH5Path(url);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	/**
	 * 解析和本地路径
	 */
	protected String getLocalH5Path(String url) {
		try {
			// A malformed escape such as "%zz" throws, and the string then goes on undecoded;
			// "a%2Fb.html" becomes "a/b.html".
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			
		}
		String[] protocols = { "http://", "https://" };
		// 判断是否是一个网络地址
		for (int i = 0; i < protocols.length; i++) {
			if (url.length() > protocols[i].length() && url.substring(0, protocols[i].length()).equals(protocols[i])) {
				return url;
			}
		}
		// 为本地地址加上路径
		url = LOCAL_PATH + url;
		return url;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
