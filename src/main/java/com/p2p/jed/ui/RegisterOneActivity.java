/*
 * Runs the first registration screen: the user enters a phone number, asks the server to text a
 * verification code, then submits that code. Only after the server accepts the code does the
 * screen open RegisterTwoActivity, passing the phone number and referrer. Text watchers enable or
 * disable the get-code and next buttons as the fields change. After a code is sent, a Timer counts
 * down on a background thread and posts ticks to a main-thread Handler, which updates the get-code
 * button label. The field leftSecond is shared by the timer, the handler and the phone watcher;
 * while it equals DEFAULT_LEFT_SECOND, no countdown is running.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterOneActivity extends Activity implements View.OnClickListener {
	private final static String TAG = RegisterOneActivity.class.getSimpleName();

	/**
	 * Length of the resend countdown in seconds, and the idle value that leftSecond returns to
	 * when a countdown ends.
	 */
	private static final int DEFAULT_LEFT_SECOND = 60;

	private EditText mobileNoEdit;
	private EditText verifyCodeEdit;
	private EditText referrerEdit;

	private Button nextBtn;

	private TextView protocolTV;

	private Button getCodeBtn;

	/**
	 * The timer task decrements this, the handler resets it to the default at zero, and the phone
	 * watcher reads it to tell whether a countdown is in progress.
	 */
	private int leftSecond = DEFAULT_LEFT_SECOND;
	/**
	 * Created on each successful send; cancelled by its own task when the count reaches zero, or
	 * in onDestroy.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);

		mobileNoEdit = (EditText) findViewById(R.id.et_mobile_no);
		verifyCodeEdit = (EditText) findViewById(R.id.et_msg_auth_code);
		referrerEdit = (EditText) findViewById(R.id.et_referrer);
		getCodeBtn = (Button) findViewById(R.id.btn_get_code);

		nextBtn = (Button) findViewById(R.id.btn_next_step);
		findViewById(R.id.tv_back).setOnClickListener(this);

		mobileNoEdit.addTextChangedListener(new TextWatcher() {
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
				// Clearing the number always disables sending, but typing re-enables it only when
				// no countdown is active, so editing the number mid-countdown cannot unlock an
				// early resend.
				if (mobileNoEdit.getText().length() <= 0) {
					getCodeBtn.setEnabled(false);
				} else if (leftSecond == DEFAULT_LEFT_SECOND) {
					getCodeBtn.setEnabled(true);
				}

				// The next button needs both the number and the code; the code field's watcher
				// repeats this check because a change in either field can flip it.
				if (mobileNoEdit.getText().length() > 0
						&& verifyCodeEdit.getText().length() > 0) {
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setEnabled(false);
				}
			}
		});

		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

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
				if (mobileNoEdit.getText().length() > 0
						&& verifyCodeEdit.getText().length() > 0) {
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setEnabled(false);
				}
			}
		});
		getCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		findViewById(R.id.tv_to_login).setOnClickListener(this);

		protocolTV = (TextView) findViewById(R.id.tv_protocol);
		protocolTV
				.setText(Html
						.fromHtml("注册即表示同意<font color='#0d7aff'>《恒信服务协议》</font>"));
		protocolTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_protocol: {
			Intent intent = new Intent(RegisterOneActivity.this,
					ProtocolWebViewActivity.class);
			intent.putExtra("title", "恒信注册服务协议");
			intent.putExtra("url", "file:///android_asset/register_protocol.html");
			startActivity(intent);
		}
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_get_code:
			sendVerifyCode();
			break;
		case R.id.tv_to_login: {
			Intent intent = new Intent(RegisterOneActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_next_step:
			checkVerifyCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so no more ticks are posted to the handler after the activity is
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Created without a Looper argument while the activity is built on the main thread, so it
	 * binds to the main looper and can touch views posted from the timer thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the seconds left; at zero the button is re-enabled, relabelled for
			// resending and leftSecond is reset so the phone watcher treats the countdown as
			// finished.
			if (msg.what == 1) {
				int left = msg.arg1;
				if (left <= 0) {
					getCodeBtn.setEnabled(true);
					getCodeBtn.setText("重新发送");
					leftSecond = DEFAULT_LEFT_SECOND;
				} else {
					getCodeBtn.setText(left + "s后重发");
				}
			}
		};
	};

	private void sendVerifyCode() {
		String mobileNo = mobileNoEdit.getText().toString();
		// Empty and malformed numbers are rejected with a toast before any request is made.
		if (TextUtils.isEmpty(mobileNo)) {
			Toast.makeText(JedApp.getInstance(), "请输入手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (!StringUtils.isMobileNo(mobileNo)) {
			Toast.makeText(JedApp.getInstance(), "输入的手机号有误",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", mobileNo);
		params.put("type", "1");

		VolleyUtils.post(this, Const.URL.SEND_VERIFY_CODE, params,
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						BaseRes baseRes = new Gson().fromJson(resStr,
								BaseRes.class);
						if (baseRes.isSuccess()) {
							Toast.makeText(RegisterOneActivity.this, "发送验证码成功",
									Toast.LENGTH_SHORT).show();
							// Kept disabled until the handler sees the count reach zero.
							getCodeBtn.setEnabled(false);
							mTimer = new Timer();
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message msg = new Message();
									// Post-decrement sends the current value and then lowers it.
									// The first tick comes after 100 ms with 60 (leaving 59), and
									// one follows each second: 60, 59, down to 0. The tick
									// carrying 0 cancels the timer, about 60 s later.
									msg.arg1 = leftSecond--;
									msg.what = 1;
									if (msg.arg1 <= 0) {
										mTimer.cancel();
									}
									mHandler.sendMessage(msg);
								}
							}, 100, 1000);
						} else {
							Toast.makeText(RegisterOneActivity.this,
									baseRes.getTip(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, null);
	}

	private void checkVerifyCode() {
		// No local checks here; the button is only enabled when both fields are non-empty, and the
		// server decides whether the code is valid.
		String mobileNo = mobileNoEdit.getText().toString();
		String verifyCode = verifyCodeEdit.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileNo", mobileNo);
		params.put("type", "1");
		params.put("verifyCode", verifyCode);

		VolleyUtils.post(this, Const.URL.CHECK_VERIFY_CODE, params,
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						BaseRes baseRes = new Gson().fromJson(resStr,
								BaseRes.class);
						if (baseRes.isSuccess()) {
							next();// 校验成功，进入下一步
						} else {
							Toast.makeText(RegisterOneActivity.this,
									baseRes.getTip(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, null);
	}

	/**
	 * The referrer is passed as typed and may be an empty string; this activity is not finished,
	 * so back returns to it.
	 */
	private void next() {
		String mobileNo = mobileNoEdit.getText().toString();
		String referrer = referrerEdit.getText().toString();
		Intent intent = new Intent(RegisterOneActivity.this,
				RegisterTwoActivity.class);
		intent.putExtra("mobileNo", mobileNo);
		intent.putExtra("referrer", referrer);
		startActivity(intent);
	}
}
