/*
 * Callback for the Tencent share API that shows a toast for each result: success, failure or
 * cancel. It keeps no state, so one instance can be reused.
 */
package com.nortevio.chaohu.tencent;

import com.nortevio.uiframe.tool.Common;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class MyIUiListener implements IUiListener {
    @Override
    public void onComplete(Object o) {
        Common.showToast("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        Common.showToast("分享失败");
    }

    @Override
    public void onCancel() {
        Common.showToast("取消分享");
    }
}
