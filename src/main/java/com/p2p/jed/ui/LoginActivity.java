/*
 * Login form that sends the username, the password passed through MD5Utils.digestToHex and the
 * device IP to the login endpoint, then completes the login, routes through an agreement page, or
 * shows the server's tip. Completing login writes the session to Const.USER and PrefUtils, updates
 * the daily open counter, remembers the login name, broadcasts LOGIN so HomeActivity refreshes its
 * red dot, and moves on to gesture setup when no lock is set. Results from the agreement page and
 * from lock setup return through onActivityResult, told apart by the two request codes.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.gesture.SetLockActivity;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.LoginRes;
import com.p2p.jed.util.DateUtils;
import com.p2p.jed.util.MD5Utils;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.util.ToolUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Request codes that onActivityResult uses to tell the agreement page from lock setup.
	 */
	private static final int REQUEST_CODE_AGREEMENT_LIST = 1;
	private static final int REQUEST_CODE_SET_LOCK = 2;

	// 控件
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginBtn;

	// 变量
	private LoginRes loginRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		usernameEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		loginBtn = (Button) findViewById(R.id.btn_login);

		usernameEdit.addTextChangedListener(mTextWatcher);
		passwordEdit.addTextChangedListener(mTextWatcher);

		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_to_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		// With a remembered login name the user only has to type the password.
		String loginName = PrefUtils.getLoginName();
		if (!TextUtils.isEmpty(loginName)) {
			usernameEdit.setText(loginName);
			passwordEdit.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_to_register:
				Intent intent = new Intent(LoginActivity.this, RegisterOneActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_forget_password:
				intent = new Intent(this, FindPassword1Activity.class);
				startActivity(intent);
				break;
			case R.id.btn_login:
				login();
				break;

			default:
				break;
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Login is enabled only when both fields are non-empty; it runs after every edit in
			// either field.
			if (usernameEdit.getText().length() == 0 || passwordEdit.getText().length() == 0) {
				loginBtn.setEnabled(false);
			} else {
				loginBtn.setEnabled(true);
			}
		}
	};

	/**
	 * 登录
	 */
	private void login() {
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// params receives the digest rather than the typed password.
		password = MD5Utils.digestToHex(password);

		Map<String, String> params = new HashMap<String, String>();
		params.put("name", username);
		params.put("password", password);
		params.put("ip", ToolUtils.getIp(this));
		VolleyUtils.post(this, Const.URL.LOGIN, params,
				new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				finishLogin(resStr);
			}
		}, null);
	}

	/**
	 * 登录后的处理
	 * 
	 * @param resStr
	 */
	private void finishLogin(String resStr) {
		loginRes = new Gson().fromJson(resStr, LoginRes.class);
		if (loginRes.isSuccess()) {
			saveLogin();
		} else if (loginRes.getResult().equals("0001")) {
			// 跳转至协议页面
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("resStr", resStr);
			startActivityForResult(intent, REQUEST_CODE_AGREEMENT_LIST);
		} else {
			Toast.makeText(this, loginRes.getTip(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存登录信息，通知其他页面，然后设置手势密码
	 */
	private void saveLogin() {
		String userId = String.valueOf(loginRes.getUid());

		// In-memory session flags, checked elsewhere such as in LoadingActivity and updateRedDot.
		Const.USER.IS_LOGIN = true;
		Const.USER.ID = userId;

		PrefUtils.setIsLogin(true);
		PrefUtils.setUserId(userId);
		PrefUtils.setRealName(loginRes.getRealName());
		PrefUtils.setNickname(loginRes.getNickName());
		PrefUtils.setAvatarUrl(loginRes.getAvatarUrl());
		PrefUtils.setIsRealName(loginRes.isRealName());
		PrefUtils.setIdCardCode(loginRes.getIdCardCode());
		// Stored in the form StringUtils.getOmitMobileNo returns, not as received.
		PrefUtils.setMobileNo(StringUtils.getOmitMobileNo(loginRes.getMobileNo()));
		Log.d(TAG, "unReadMsgNum = " + loginRes.getUnreadMsgNum());
		PrefUtils.setUnreadMsgNum(loginRes.getUnreadMsgNum());
		PrefUtils.setTodayIncome(loginRes.getTodayIncome());

		// Same per-day open counter as in LoadingActivity: same date increments, a new date resets
		// to 1.
		String today = DateUtils.getDateStr(new Date(), "yyyy-MM-dd");
		Log.d(TAG, "today = " + today);
		if (today.equals(PrefUtils.getToday())) {
			int openCnt = PrefUtils.getTodayOpenCnt() + 1;
			Log.d(TAG, "today open count = " + openCnt);
			PrefUtils.setTodayOpenCnt(openCnt);
		} else {
			PrefUtils.setToday(today);
			PrefUtils.setTodayOpenCnt(1);
		}
		Log.d(TAG, "unReadMsgNum = " + PrefUtils.getUnreadMsgNum());

		// Read back in onCreate to prefill the username next time.
		PrefUtils.setLoginName(usernameEdit.getText().toString());

		// 发送广播，通知其他页面
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.LOGIN));
		// The broadcast is sent before leaving, so HomeActivity's receiver updates the dot first.
		toSetLock();
	}

	private void toSetLock() {
		// When a lock is already set, the activity simply finishes, returning to the screen
		// beneath.
		if (!PrefUtils.getSetedLock()) {
			Intent i = new Intent(this, SetLockActivity.class);
			startActivityForResult(i, REQUEST_CODE_SET_LOCK);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_AGREEMENT_LIST:
				// 协议开通成功（ret_code为0000）才算登录；返回或取消时不登录
				String resultData = data == null ? null : data.getStringExtra("resultData");
				if (resultCode == RESULT_OK && resultData != null
						&& "0000".equals(new Gson().fromJson(resultData, Map.class).get("ret_code"))) {
					saveLogin();
				}
				break;

			case REQUEST_CODE_SET_LOCK:
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(this, HomeActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeActivity
					// in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
}
