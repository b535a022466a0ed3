package com.nortevio.chaohu.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.nortevio.chaohu.R;
import com.nortevio.uiframe.ui.BaseWebActivity;

public class DetailActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        initLocalSetting((WebView) findViewById(R.id.webView));
    }

    @Override
    protected void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
