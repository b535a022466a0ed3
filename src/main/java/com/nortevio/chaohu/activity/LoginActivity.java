/*
 * Web screen that loads the bundled login page into the WebView of the shared start layout.
 */
package com.nortevio.chaohu.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.nortevio.chaohu.R;
import com.nortevio.uiframe.ui.BaseWebActivity;

public class LoginActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL is set before the layout is inflated and before initLocalSetting receives the
        // WebView.
        setUrl(getLocalH5Path("login.html"));

        setContentView(R.layout.activity_start);

        initLocalSetting((WebView) findViewById(R.id.webView));
    }
}
