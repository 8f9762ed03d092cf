/*
 * Shows the bundled guide page: onCreateView inflates the layout, then initView finds the web
 * view, sets the title from resources and loads guide.html from the app's assets.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.widget.webview.BaseWebView;

public class GuideAty extends BaseLoadingAty {

    private BaseWebView webView;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(that, R.layout.activity_guide_aty, null);
    }

    @Override
    public void initView() {
        webView = (BaseWebView) findViewById(R.id.webview);
        setTitle(getString(R.string._title_guide));

        webView.loadUrl("file:///android_asset/guide/html/guide.html");
    }

    @Override
    public void initData() {
        super.initData();
    }
}
