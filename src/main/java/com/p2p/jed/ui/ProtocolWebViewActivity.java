/*
 * Shows a local protocol page in a WebView; nothing else is set on the view, so JavaScript stays
 * at its default, off.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;

/**
 * 协议页：extra "url"（file:///android_asset/xxx.html）、"title"（可无）
 */
public class ProtocolWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_web_view);

		String title = getIntent().getStringExtra("title");
		// A missing or empty title falls back to 协议.
		initTopBar("返回", TextUtils.isEmpty(title) ? "协议" : title);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
