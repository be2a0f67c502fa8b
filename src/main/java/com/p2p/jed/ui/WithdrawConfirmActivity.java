/*
 * Confirms a withdrawal: shows the card and amount from the withdraw screen and sends a
 * verification code on opening. A Timer counts down before a resend is allowed. Confirm posts the
 * amount, code and card id; a successful reply opens a web view, and its result decides the
 * outcome. On success it broadcasts WITHDRAW and returns to MyFundActivity. leftSecond is shared
 * by the timer thread, which decrements it, and the main-thread handler, which resets it.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.model.BankCard;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提现
 * 
 */
public class WithdrawConfirmActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = WithdrawConfirmActivity.class.getSimpleName();
	
	/**
	 * Seconds the resend button stays disabled after a code is sent.
	 */
	private static final int DEFAULT_LEFT_SECOND = 60;
	/**
	 * Matches the web view's result in onActivityResult to the withdraw request.
	 */
	private static final int REQUEST_CODE_WITHDRAW = 1;
	
	private TextView realNameTV;
	private TextView bankNameTV;
	private TextView lastNumTV;
	private TextView withdrawAmtTV;
	private EditText verifyCodeET;
	private Button verifyCodeBtn;
	private Button confirmBtn;
	
	private BankCard bankCard;
	private String availableAmt;
	private String withdrawAmt;
	
	private Timer mTimer;
	private int leftSecond = DEFAULT_LEFT_SECOND;

	/**
	 * Created on the main thread during activity construction, so its messages run there and can
	 * touch the button the Timer thread cannot.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				final int left = msg.arg1;

				// At zero the button comes back and the count resets, so the next sendVerifyCode
				// starts again from 60.
				if (left <= 0) {
					verifyCodeBtn.setEnabled(true);
					verifyCodeBtn.setText("重新发送");
					leftSecond = DEFAULT_LEFT_SECOND;
				} else {
					// For example, left = 45 shows "45s后重发".
					verifyCodeBtn.setText(left + "s" + "后重发");
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_confirm);
		
		initTopBar("返回", "提现");
		
		// Keys must match the extras put by WithdrawActivity.
		bankCard = (BankCard) getIntent().getSerializableExtra("bankCard");
		availableAmt = getIntent().getStringExtra("availableAmt");
		withdrawAmt = getIntent().getStringExtra("withdrawAmt");
		
		realNameTV = (TextView) findViewById(R.id.tv_username);
		bankNameTV = (TextView) findViewById(R.id.tv_bank_name);
		lastNumTV = (TextView) findViewById(R.id.tv_last_num);
		withdrawAmtTV = (TextView) findViewById(R.id.tv_withdraw_amt);
		verifyCodeET = (EditText) findViewById(R.id.et_verify_code);
		verifyCodeBtn = (Button) findViewById(R.id.btn_verify_code);
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		
		realNameTV.setText(PrefUtils.getRealName());
		bankNameTV.setText(bankCard.getBankName());
		lastNumTV.setText("（尾号" + bankCard.getBankAccountLast() + "）");
		withdrawAmtTV.setText(withdrawAmt);
		verifyCodeET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Confirm is enabled only while a code has been typed.
				if (verifyCodeET.getText().length() <= 0) {
					confirmBtn.setEnabled(false);
				} else {
					confirmBtn.setEnabled(true);
				}
			}
		});
		verifyCodeBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		
		// A code is sent as soon as the screen opens, which also guarantees mTimer is set before
		// onDestroy.
		sendVerifyCode();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_verify_code:
				sendVerifyCode();
				break;
			case R.id.btn_confirm:
				Log.d(TAG, "bankCardId = " + bankCard.getId());
				String verifyCode = verifyCodeET.getText().toString();
				Map<String, String> params = new HashMap<>();
				params.put("uid", Const.USER.ID);
				params.put("withdrawAmt", withdrawAmt);
				params.put("verifyCode", verifyCode);
				params.put("bankCardId", bankCard.getId() + "");
				VolleyUtils.post(this, Const.URL.WITHDRAW, params,
						new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						BaseRes res = new Gson().fromJson(resStr, BaseRes.class);
						// The whole reply string goes to the web view; the outcome comes back
						// through onActivityResult.
						if (res.isSuccess()) {
							Intent intent = new Intent(WithdrawConfirmActivity.this, WebViewActivity.class);
							intent.putExtra("resStr", resStr);
							startActivityForResult(intent, REQUEST_CODE_WITHDRAW);
						} else {
							Toast.makeText(WithdrawConfirmActivity.this, res.getTip(), Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
				break;
		}
	}
	
	private void sendVerifyCode() {
		// Stays disabled until the handler receives a count of zero.
		verifyCodeBtn.setEnabled(false);
		mTimer = new Timer();
		// The first tick comes after 100 ms, then one per second. Each tick decrements the value
		// and then posts the value it had, so the handler's reset at 0 comes after the last
		// decrement. The timer is cancelled on the tick that posts 0, so the button shows 60
		// down to 1 over 61 ticks.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = leftSecond;
				msg.what = 1;
				if (leftSecond <= 0) {
					mTimer.cancel();
				}
				leftSecond -= 1;
				mHandler.sendMessage(msg);
			}
		}, 100, 1000);
		Map<String, String> params = new HashMap<>();
		params.put("uid", Const.USER.ID);
		params.put("mobileNo", PrefUtils.getMobileNo());
		params.put("type", "3");
		VolleyUtils.post(this, Const.URL.SEND_VERIFY_CODE, params,
				new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
			}
		}, null);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the ticks so the handler gets no more messages after the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the withdraw web view is handled; other results are ignored.
		if (requestCode == REQUEST_CODE_WITHDRAW && resultCode == RESULT_OK) {
			String resultData = data.getStringExtra("resultData");
			if (resultData != null) {
				// resultData is a JSON object of string fields, of which ret_code and ret_msg are
				// read.
				Map<String, String> resultMap = new Gson().fromJson(resultData,
						new TypeToken<Map<String, String>>(){}.getType());
				String retCode = resultMap.get("ret_code");
				String retMsg = resultMap.get("ret_msg");
				// The literal comes first, so a missing ret_code counts as failure instead of
				// throwing.
				if ("0000".equals(retCode)) {
					// Notifies listeners of WITHDRAW, then CLEAR_TOP returns to MyFundActivity and
					// finishes the screens above it in the task.
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.WITHDRAW));
					Intent intent = new Intent(this, MyFundActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// Shows the server's ret_msg with a request to retry, and leaves the user on
					// this screen.
					Toast.makeText(this, retMsg + ", 请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
