/*
 * Screen that loads the about layout, titles the top bar, and shows the app's version name
 * prefixed with V, so 1.2 displays as V1.2.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;

public class AboutUsActivity extends BaseActivity {

	TextView versionTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initTopBar("返回", "关于我们");
		versionTV=(TextView)findViewById(R.id.tv_app_version);
	versionTV.setText("V"+JedApp.getInstance().getVersionName());
	}

}
