package com.nortevio.uiframe.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.nortevio.chaohu.R;
import com.nortevio.uiframe.tool.GPS;

/**
 * Web screen showing the "url" extra that starts GPS on create.
 */
public class GpsActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initLocalSetting((WebView) findViewById(R.id.webView));
        GPS.Build(this);
    }
}
