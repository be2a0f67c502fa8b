/*
 * Payment page host: onCreate reads payUrl from the JSON object in the resStr extra and loads it
 * with JavaScript on, while a WebViewClient watches every navigation. The first navigation that
 * begins with RETURN_URL stops the page and passes its query to finishWithResult, which ends the
 * activity. The class extends the plain Activity, so the top bar is wired by hand here.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.p2p.jed.Const;
import com.p2p.jed.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 资金托管支付页：加载服务器应答（extra "resStr"）中的payUrl；支付页结束后跳转到
 * HOST/pay/return.action?ret_code=..&ret_msg=..，在此拦截，把参数以JSON字符串放入"resultData"，
 * 以RESULT_OK返回。返回键放弃时也是RESULT_OK，但不带resultData（调用方按"放弃"处理）。
 */
public class WebViewActivity extends Activity {

	private static final String TAG = WebViewActivity.class.getSimpleName();

	private static final String RETURN_URL = Const.URL.HOST + "/pay/return.action";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		TextView leftTV = (TextView) findViewById(R.id.tv_left);
		TextView centerTV = (TextView) findViewById(R.id.tv_center);
		leftTV.setText("返回");
		centerTV.setText("资金托管");
		// The left label goes through onBackPressed, so it reports an abandoned payment the same
		// way the back key does.
		leftTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Returning false lets the WebView load any other URL itself.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "url = " + url);
				if (url.startsWith(RETURN_URL)) {
					finishWithResult(url);
					return true;
				}
				return false;
			}
		});

		String resStr = getIntent().getStringExtra("resStr");
		JsonObject res = JsonParser.parseString(resStr).getAsJsonObject();
		mWebView.loadUrl(res.get("payUrl").getAsString());
	}

	private void finishWithResult(String url) {
		Uri uri = Uri.parse(url);
		// LinkedHashMap keeps the query's order; e.g. ?ret_code=1&ret_msg=ok becomes
		// {"ret_code":"1","ret_msg":"ok"}. A repeated name keeps only its first value.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			result.put(name, uri.getQueryParameter(name));
		}
		Intent data = new Intent();
		data.putExtra("resultData", new Gson().toJson(result));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// 放弃支付：RESULT_OK且不带resultData
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
