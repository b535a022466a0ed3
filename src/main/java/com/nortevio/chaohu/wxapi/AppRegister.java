/*
 * Keeps a single process-wide WeChat API handle in a static field, filled lazily by whichever of
 * createApi or onReceive runs first, and registers the app id when the broadcast arrives.
 */
package com.nortevio.chaohu.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	public static IWXAPI api;

	public static IWXAPI createApi(Context context) {

		if (api == null) {
			// The handle is created only once; later calls return it even if they pass a different
			// context.
			api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true);
		}
		return api;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if (api==null) {
			// When the broadcast arrives first, the handle is created without an app id and the id
			// is supplied by registerApp below.
			api = WXAPIFactory.createWXAPI(context, null);
		}

		api.registerApp("WECHAT_APP_ID");
	}
}
