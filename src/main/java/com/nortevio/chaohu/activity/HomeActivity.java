/*
 * Start screen that shows a local HTML page in a WebView and makes the user press back twice to
 * exit the app.
 */
package com.nortevio.chaohu.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nortevio.chaohu.R;
import com.nortevio.uiframe.Constants;
import com.nortevio.uiframe.tool.Common;
import com.nortevio.uiframe.ui.BaseWebActivity;

public class HomeActivity extends BaseWebActivity {
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The page address is set before the layout is inflated and its WebView is passed to
        // initLocalSetting.
        setUrl(getLocalH5Path("index.html"));

        setContentView(R.layout.activity_start);

        initLocalSetting((WebView) findViewById(R.id.webView));
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. For example, a press at 10000 then one at 11500
        // differ by 1500 and exit, while one at 12500 differs by 2500, shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000L) {
            exitTime = System.currentTimeMillis();
            Common.showToast("再按一次退出系统");
        } else {
            // The result code tells the calling activity to exit too.
            setResult(Constants.EXIT);
            finish();
        }

    }

}
