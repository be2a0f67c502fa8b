/*
 * Changes the phone number bound to the account in two steps: a verification code is requested for
 * the typed number, then the code and number are posted to the server. A successful code request
 * starts a 60-second countdown. During it, a Timer thread posts one message per second to
 * mHandler, which relabels the get-code button on the main thread and later re-enables it. A
 * successful update stores the new number in prefs and closes the screen.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateBindMobileActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = UpdateBindMobileActivity.class.getSimpleName();
	/**
	 * Countdown length in seconds; leftSecond is also reset to this value when a countdown ends.
	 */
	private static final int DEFAULT_LEFT_SECOND = 60;
	private EditText mobileNoET;
	private EditText verifyCodeET;
	private Button getCodeBtn;
	private Button updateBtn;
	private Timer mTimer;
	private int leftSecond = DEFAULT_LEFT_SECOND;
	/**
	 * The handler is created with the activity on the main thread, so the timer's messages are
	 * handled there and may update the button.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 1 is the only message kind used; arg1 holds the seconds left.
			if(msg.what == 1){
				int left = msg.arg1;
				if(left <= 0){
					getCodeBtn.setEnabled(true);
					getCodeBtn.setText("重新发送");
					// Reset here so the next successful send counts down from the full 60 again.
					leftSecond = DEFAULT_LEFT_SECOND;
				}else{
					getCodeBtn.setText(left + "s后重发");
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_bind_mobile);
		
		initTopBar("", "修改绑定手机");
		mobileNoET = (EditText)findViewById(R.id.et_mobile_no);
		verifyCodeET = (EditText)findViewById(R.id.et_verify_code);
		getCodeBtn = (Button)findViewById(R.id.btn_get_code);
		updateBtn = (Button)findViewById(R.id.btn_update);
		
		getCodeBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		
	}
	
	private void sendVerifyCode(){
		String mobileNo = mobileNoET.getText().toString();
		if(TextUtils.isEmpty(mobileNo)){
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if(!StringUtils.isMobileNo(mobileNo)){
			Toast.makeText(JedApp.getInstance(), "手机号输入有误", Toast.LENGTH_SHORT).show();
		}else{
			Map<String,String> params = new HashMap<String,String>();
			params.put("uid", Const.USER.ID);
			params.put("mobileNo",mobileNo);
			params.put("type","4");
			VolleyUtils.post(this, Const.URL.SEND_VERIFY_CODE, params, new VolleyUtils.ProgressListener() {
				@Override
				public void process(String resStr) {
					Log.d(TAG, "resStr = " + resStr);
					BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
					if(baseRes.isSuccess()){
						Toast.makeText(JedApp.getInstance(), "发送验证码成功", Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server accepts, so a failed send
						// leaves the button enabled for a retry.
						countDown();
					}else{
						Toast.makeText(JedApp.getInstance(), baseRes.getTip(), Toast.LENGTH_SHORT).show();
					}
				}
			}, null);
		}
	}
	
	private void countDown(){
		// The button stays disabled until the 0 tick, so a second countdown cannot start in the
		// meantime.
		getCodeBtn.setEnabled(false);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				// Post-decrement: the first tick, 100 ms after scheduling, shows 60, and the 61st
				// tick carries 0.
				msg.arg1 = leftSecond--;
				msg.what = 1;
				// Cancelling stops only the later runs, so the 0 tick is still sent and restores
				// the button.
				if(msg.arg1 <= 0){
					mTimer.cancel();
				}
				mHandler.sendMessage(msg);
			}
		}, 100, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks so no message reaches the handler after the screen is gone.
		if(mTimer != null){
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	private void updateBindMobile(){
		String verifyCode = verifyCodeET.getText().toString();
		// Final so the reply callback can store the same number that was sent.
		final String mobileNo = mobileNoET.getText().toString();
		if(TextUtils.isEmpty(verifyCode)){
			Toast.makeText(JedApp.getInstance(), "请输入验证码", Toast.LENGTH_SHORT).show();
		}else{
			Map<String,String> params = new HashMap<String,String>();
			params.put("uid", Const.USER.ID);
			params.put("mobileNo", mobileNo);
			params.put("verifyCode", verifyCode);
			VolleyUtils.post(this, Const.URL.UPDATE_BIND_MOBILE, params, new VolleyUtils.ProgressListener() {
				@Override
				public void process(String resStr) {
					Log.d(TAG, "resStr = " + resStr);
					BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
					if(baseRes.isSuccess()){
						// The locally stored number changes only after the server confirms the
						// change.
						PrefUtils.setMobileNo(mobileNo);
						finish();
					}else{
						Toast.makeText(UpdateBindMobileActivity.this, baseRes.getTip(), Toast.LENGTH_SHORT).show();
					}
				}
			}, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			sendVerifyCode();
			break;
		case R.id.btn_update:
			updateBindMobile();
			break;
		}
	}
	
}
