/*
 * Activity that WeChat opens to return the outcome of a share. It builds its own API handle,
 * passes each incoming intent to it, and the SDK then calls onReq or onResp on this object. onResp
 * shows a toast for the result code and always closes the activity, so it stays on screen only
 * while a result is being delivered.
 */
package com.nortevio.chaohu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nortevio.chaohu.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat callbacks through the same opensdk package that AppRegister uses.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private int mTargetScene = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.entry);

		// This handle is separate from the shared one in AppRegister and is created with signature
		// checking turned off.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The activity is reused for later callbacks, so the new intent replaces the old one and
		// is handled in the same way.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	// 请求回调
	@Override
	public void onReq(BaseReq req) {
		// Every request type falls to default, so requests are ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	// 结果回调
	@Override
	public void onResp(BaseResp resp) {
		// Any other code shows the unknown-error toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			Toast.makeText(this, "对方手机不支持分享", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享被拒绝，分享失败", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			Toast.makeText(this, "分享发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		// A user cancel gets the same plain failure message as a general error.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_COMM:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs after every result code, including success.
		finish();
	}

}
