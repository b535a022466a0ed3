/*
 * Activity built on GpsActivity that adds no behaviour of its own; creation is passed straight to
 * the parent.
 */
package com.nortevio.chaohu;

import android.os.Bundle;
import android.webkit.WebView;

import com.nortevio.uiframe.ui.GpsActivity;

public class GpsMainActivity extends GpsActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
