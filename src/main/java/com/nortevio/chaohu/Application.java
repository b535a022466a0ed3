/*
 * Runs once at process start: it hands the base context to Setting, shows a toast asking the user
 * to check network settings when DeviceState reports no network, then gives this application to
 * Config.
 */
package com.nortevio.chaohu;

import com.nortevio.quick_ui.Config;
import com.nortevio.uiframe.tool.Common;
import com.nortevio.uiframe.tool.DeviceState;
import com.nortevio.uiframe.tool.Setting;
import com.ixvabex.library.app.BaseApplication;

public class Application extends BaseApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        Setting.setSystemContext(getBaseContext());
        if (!DeviceState.isNetworkAvailable(this)) {
            Common.showToast("无法连接到网络，请检查网络设置");
        }

        // Config.setAppContext must run before anything reads Config.getAppContext, and it also
        // fills the default upload cache path.
        Config.setAppContext(this);
    }

}
