/*
 * Abstract base for activities that show a page in a WebView. onCreate reads the "url" extra, and
 * a subclass then passes its WebView to initLocalSetting, which configures it, installs the
 * clients and loads that URL. Page scripts can reach the Android bridge object as "activity" only
 * while the URL being loaded is under the asset path. Links using the schemes other, window,
 * detail and command:login open further activities instead. Activity results go once to a
 * registered OnComplateListener and every time to the bridge. Each page start arms a 3-second
 * timer whose message stops loading if progress is still below 100.
 */
package com.nortevio.uiframe.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortevio.chaohu.R;
import com.nortevio.chaohu.activity.DetailActivity;
import com.nortevio.chaohu.activity.LoginActivity;
import com.nortevio.chaohu.activity.NoTitleActivity;
import com.nortevio.chaohu.activity.TitleActivity;
import com.nortevio.quick_ui.core.OnComplateListener;
import com.nortevio.uiframe.h5.Android;
import com.nortevio.uiframe.tool.GPS;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseWebActivity extends BaseActivity {

    /**
     * Replaced at every page start, and the previous one is cancelled first, so only the latest
     * page's timeout can fire.
     */
    private Timer timer;
    private String url;

    protected OnComplateListener onComplateListener;
    /**
     * Built in onCreate on the main thread, so timer messages are handled there, where WebView
     * calls have to run.
     */
    private WebViewTimeoutHandle handle;

    protected boolean useThemestatusBarColor = false;// 是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected boolean useStatusBarColor = true;// 是否需要设置状态栏字体为亮色

    /**
     * Null until initLocalSetting runs; the timeout handler and getWebView read it.
     */
    private WebView webView;

    public void onPause() {
        super.onPause();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no "url" extra; initLocalSetting then binds no bridge.
        url = getIntent().getStringExtra("url");
        handle = new WebViewTimeoutHandle();
        // Created here so that onStart, onResume and onActivityResult, which all run after
        // onCreate, find it set.
        androidInterface = new Android(this);
    }

    class WebViewTimeoutHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A page that has reached 100 by then is left alone; otherwise loading stops with
            // whatever was fetched so far.
            if (webView.getProgress() < 100) {
                webView.stopLoading();
            }
        }
    }

    protected Android androidInterface;

    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != onComplateListener) {
            onComplateListener.onComplate(requestCode, resultCode, data);
            // it waits for one result only: a later one, as from login, must not upload again
            onComplateListener = null;
        }
        // The bridge gets every result, whether or not a listener consumed it.
        androidInterface.onActivityResult(requestCode, resultCode);
    }

    protected String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Call only after onCreate, since it reads the URL and bridge set there; loading comes last so
     * settings and clients are in place before the first request.
     */
    protected void initLocalSetting(final WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        // 启用JS脚本
        settings.setJavaScriptEnabled(true);
        // 设置显示比例
        settings.setUseWideViewPort(true);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 设置允许文件跨域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        webView.getSettings().setDomStorageEnabled(true);
        // 重新设置text大小
        webView.getSettings().setTextZoom(100);

        // 绑定Android接口: only the app's own pages get it
        if (getUrl() != null && getUrl().startsWith(LOCAL_PATH)) {
            webView.addJavascriptInterface(androidInterface, "activity");
        }

        // Captured so the anonymous client can use the activity as the Intent context; inside the
        // client, this is the client itself.
        final BaseActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截url自定义行为
                int pos = url.indexOf(":");
                // Splits at the first colon: "other:news.html" gives protocol "other" and target
                // "news.html", which startWebActivity turns into an asset path.
                if (-1 != pos) {
                    String protocol = url.substring(0, pos);
                    // Every scheme needs at least one character after the colon; an empty target
                    // falls through to normal loading.
                    if (protocol.equals("other") && pos + 1 < url.length()) {// 跳转到其他页面
                        String childUrl = url.substring(pos + 1);
                        startWebActivity(TitleActivity.class, childUrl);
                        // Returning true keeps this WebView from loading the URL itself.
                        return true;
                    } else if (protocol.equals("window") && pos + 1 < url.length()) {// 以独立窗体打开页面
                        String childUrl = url.substring(pos + 1);
                        startWebActivity(NoTitleActivity.class, childUrl);
                        return true;
                    } else if (protocol.equals("detail") && pos + 1 < url.length()) {// 显示详细界面
                        String childUrl = url.substring(pos + 1);
                        startWebActivity(DetailActivity.class, childUrl);
                        return true;
                    } else if (protocol.equals("command") && pos + 1 < url.length()) {// 执行指定动作
                        String command = url.substring(pos + 1);
                        // Other command values are not handled and fall through to the bridge
                        // check and normal loading.
                        if (command.equals("login")) {// 执行登录动作
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // The result returns through onActivityResult with request code 0.
                            startActivityForResult(intent, 0);
                            return true;
                        }
                    }
                }
                // The page loaded next gets the bridge only when it is one of the app's own pages
                if (url.startsWith(LOCAL_PATH)) {
                    view.addJavascriptInterface(androidInterface, "activity");
                } else {
                    view.removeJavascriptInterface("activity");
                }
                // False lets the WebView load the URL in place, so ordinary http, https and file
                // links stay in this activity.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载页面，3秒后未加载完成则停止
                // The previous page's timer is cancelled first, so its thread ends
                if (null != timer) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread does not touch the WebView; it only posts a message,
                        // and the handler checks progress on the main thread.
                        Message m = new Message();
                        handle.sendMessage(m);
                        if (null != timer) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };
                // Fires 3000 ms after each page start; a page still at 80 percent at that moment
                // is stopped.
                timer.schedule(tt, 3000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title the page reports goes to setTitle, which subclasses may override.
                setTitle(title);
            }
        });
        webView.loadUrl(getUrl());
    }

    /**
     * Does nothing by default.
     */
    protected void setTitle(String title) {

    }

    /**
     * The color string goes to Color.parseColor, such as "#FF0000"; below API 21 the call changes
     * nothing.
     */
    public void setBarColor(String color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Translucent status has to be cleared and the bar-background flag set, or
            // setStatusBarColor shows no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    public void setAndroidNativeLightStatusBar() {
        // On API 21 and up, content is laid out under the status bar, which takes the accent color
        // only when useThemestatusBarColor is true and is transparent otherwise; API 19 and 20
        // only get the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decor.setSystemUiVisibility(flag);
            if (useThemestatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // On API 23 and up this replaces the flags set above with a light status bar plus
        // fullscreen layout, dropping LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Forwards the lifecycle step to the bridge after the super call.
        androidInterface.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        androidInterface.onResume();
    }

    @Override
    protected void onDestroy() {
        // Passes this activity to GPS.release before super.onDestroy runs.
        GPS.release(this);
        super.onDestroy();
    }

    /**
     * Null until initLocalSetting has run.
     */
    public WebView getWebView() {
        return webView;
    }
}
