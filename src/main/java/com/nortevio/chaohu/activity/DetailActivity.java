package com.nortevio.chaohu.activity;

/**
 * Detail pages show like TitleActivity: the page in the WebView, its title in the action bar.
 */
public class DetailActivity extends TitleActivity {
}
