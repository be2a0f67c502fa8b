/*
 * Opens the url extra in a WebView with JavaScript on, titled by the title extra.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;

/**
 * 推荐页（首页、众筹页轮播图点击后打开的网页）
 */
public class RecommendWebViewActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_web_view);
		// The title extra is passed through as is, with no fallback when it is absent.
		initTopBar("返回", getIntent().getStringExtra("title"));

		mWebView = (WebView) findViewById(R.id.wv_recommend);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接继续在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
