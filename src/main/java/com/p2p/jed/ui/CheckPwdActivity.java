/*
 * Checks the user's login password before the bound mobile number can be changed. The screen shows
 * the stored mobile number and enables the check button only while the password field has text. On
 * a tap it posts the uid and the MD5 hex digest of the password. A success opens
 * UpdateBindMobileActivity and closes this screen, and a failure shows the server's tip.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.MD5Utils;
import com.p2p.jed.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

/** 修改绑定手机步骤1：校验登录密码 */
public class CheckPwdActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CheckPwdActivity.class.getSimpleName();
	
	private TextView mobileNoTV;
	private EditText passwordET;
	private Button checkBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pwd);
		initTopBar("", "修改绑定手机");
		mobileNoTV = (TextView) findViewById(R.id.tv_mobile_no);
		passwordET = (EditText) findViewById(R.id.et_password);
		checkBtn = (Button) findViewById(R.id.btn_check);
		mobileNoTV.setText(PrefUtils.getMobileNo());
		passwordET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// This runs after each edit, so clearing the field disables the button again.
				if(passwordET.getText().length() > 0) {
					checkBtn.setEnabled(true);
				} else {
					checkBtn.setEnabled(false);
				}
			}
		});
		checkBtn.setOnClickListener(this);
	}

	private void checkPwd() {
		Map<String, String> params = new HashMap<String, String>();
		String password = passwordET.getText().toString();
		// The typed password is replaced by its MD5 hex digest, and only the digest is put in the
		// request.
		password = MD5Utils.digestToHex(password);
		params.put("uid", Const.USER.ID);
		params.put("password", password);
		VolleyUtils.post(this, Const.URL.CHECK_PASSWORD_FOR_UPDATE_BIND_MOBILE, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
				if (baseRes.isSuccess()) {
					Intent intent = new Intent(CheckPwdActivity.this, UpdateBindMobileActivity.class);
					startActivity(intent);
					// Finishing here means pressing back from the next step does not return to the
					// password check.
					CheckPwdActivity.this.finish();
				} else {
					Toast.makeText(CheckPwdActivity.this, baseRes.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check:
			checkPwd();
			break;

		default:
			break;
		}
	}
}
