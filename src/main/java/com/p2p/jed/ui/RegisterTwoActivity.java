/*
 * Runs the second registration screen. It collects nickname, real name, ID number and password
 * twice, then checks the name and password locally. It hashes the password and posts everything
 * with the phone number and referrer from step one and the device IP. On success it opens login.
 * Result "0001" sends the raw response to WebViewActivity and finishes in onActivityResult; any
 * other failure shows the server's tip. One shared watcher enables the register button only while
 * all five fields are non-empty.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.MD5Utils;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.util.ToolUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterTwoActivity extends Activity implements View.OnClickListener {
	private final static String TAG = RegisterTwoActivity.class.getSimpleName();

	/**
	 * Request code for the WebViewActivity launch, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_PROTOCOL = 1;

	/**
	 * Read from the step-one intent extras; both stay null if those extras are absent.
	 */
	private String mobileNo;
	private String referrer;

	private EditText nickNameET;
	private EditText realNameEdit;
	private EditText idCardNoEdit;
	private EditText passwordEdit;
	private EditText rePasswordEdit;

	private Button registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);

		if (getIntent() != null) {
			mobileNo = getIntent().getStringExtra("mobileNo");
			referrer = getIntent().getStringExtra("referrer");
		}

		nickNameET = (EditText) findViewById(R.id.et_nick_name);
		realNameEdit = (EditText) findViewById(R.id.et_real_name);
		idCardNoEdit = (EditText) findViewById(R.id.et_id_no);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		rePasswordEdit = (EditText) findViewById(R.id.et_re_password);
		registerBtn = (Button) findViewById(R.id.btn_register);

		nickNameET.addTextChangedListener(mTextWatcher);
		realNameEdit.addTextChangedListener(mTextWatcher);
		idCardNoEdit.addTextChangedListener(mTextWatcher);
		passwordEdit.addTextChangedListener(mTextWatcher);
		rePasswordEdit.addTextChangedListener(mTextWatcher);

		findViewById(R.id.tv_back).setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.btn_register:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Attached to all five fields, so any edit re-evaluates every field, not only the one that
	 * changed.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (nickNameET.getText().length() > 0
					&& realNameEdit.getText().length() > 0
					&& idCardNoEdit.getText().length() > 0
					&& passwordEdit.getText().length() > 0
					&& rePasswordEdit.getText().length() > 0) {
				registerBtn.setEnabled(true);
			} else {
				registerBtn.setEnabled(false);
			}
		}
	};

	private void register() {
		String nickName = nickNameET.getText().toString();
		String realName = realNameEdit.getText().toString();
		String idCardNo = idCardNoEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String rePassword = rePasswordEdit.getText().toString();

		// Checks run in order: Chinese real name, password rules, then matching passwords. The
		// first failure shows a toast and stops. Nickname and ID number only need to be non-empty,
		// which the watcher already ensures.
		if (!StringUtils.isChineseName(realName)) {
			Toast.makeText(JedApp.getInstance(), "请输入中文姓名",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!StringUtils.checkPwd(password)) {
			Toast.makeText(JedApp.getInstance(), R.string.toast_password_requirement,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!password.equals(rePassword)) {
			Toast.makeText(RegisterTwoActivity.this, "两次输入密码不一致",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the hex MD5 digest goes into the request; the typed password is not sent.
		password = MD5Utils.digestToHex(password);

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", mobileNo);
		params.put("referrer", referrer);
		params.put("password", password);
		params.put("nickName", nickName);
		params.put("idCardNo", idCardNo);
		params.put("realName", realName);
		params.put("ip", ToolUtils.getIp(this));

		VolleyUtils.post(this, Const.URL.REGISTER, params,
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						BaseRes baseRes = new Gson().fromJson(resStr,
								BaseRes.class);
						if (baseRes.isSuccess()) {
							toLogin();
						} else if (baseRes.getResult().equals("0001")) {
							Intent intent = new Intent(
									RegisterTwoActivity.this,
									WebViewActivity.class);
							intent.putExtra("resStr", resStr);
							startActivityForResult(intent, REQUEST_CODE_PROTOCOL);
						} else {
							Toast.makeText(RegisterTwoActivity.this,
									baseRes.getTip(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, null);
	}

	private void toLogin() {
		Intent intent = new Intent(RegisterTwoActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data is handled; a cancel or empty result leaves the user
		// on this screen.
		if (requestCode == REQUEST_CODE_PROTOCOL && resultCode == RESULT_OK
				&& data != null) {
			String resultData = data.getStringExtra("resultData");
			// With no resultData, the user is told the step was skipped and is still sent to
			// login.
			if (resultData == null) {
				Toast.makeText(RegisterTwoActivity.this, "您已放弃开通无密协议，下次登录时，会进入开通页面", 
						Toast.LENGTH_SHORT).show();
				toLogin();
			} else {
				Gson gson = new Gson();
				// resultData is parsed as a JSON object of strings. Only ret_code "0000" leads to
				// login; any other code toasts ret_msg and stays here.
				Map<String, String> resultMap = gson.fromJson(resultData,
						new TypeToken<Map<String, String>>() {
						}.getType());
				String retCode = resultMap.get("ret_code");
				String retMsg = resultMap.get("ret_msg");
				if ("0000".equals(retCode)) {
					toLogin();
				} else {
					Toast.makeText(RegisterTwoActivity.this, retMsg + ", 下次登录开通",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
