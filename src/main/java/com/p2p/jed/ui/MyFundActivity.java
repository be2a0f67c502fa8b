/*
 * Shows the user's yesterday income, total income and available balance, and links to recharge,
 * withdrawal and the transaction record. onCreate wires the views and click targets, fetches the
 * account profile, and registers a local broadcast receiver so that a finished recharge or
 * withdrawal triggers a fresh fetch. onDestroy unregisters that receiver. Recharge first posts to
 * the recharge-pre URL and opens RechargeActivity only from inside that call's response handler.
 */
package com.p2p.jed.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.AccountProfileRes;
import com.p2p.jed.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的资金界面
 */
public class MyFundActivity extends BaseActivity implements View.OnClickListener{


	/**
	 * These three views are filled by getAccountProfile's response handler and keep their layout
	 * text until a successful response arrives.
	 */
	private TextView yesterdayIncomeTV;
	private TextView totalIncomeTV;
	private TextView balanceTV;
	
	private static final String TAG = MyFundActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fund);
		initTopBar("返回", "我的资金");
		
		yesterdayIncomeTV = (TextView) findViewById(R.id.tv_yesterday_income);
		totalIncomeTV = (TextView) findViewById(R.id.tv_total_income);
		balanceTV = (TextView) findViewById(R.id.tv_balance);
		
		getAccountProfile();
		
		findViewById(R.id.tv_recharge).setOnClickListener(this);
		findViewById(R.id.tv_withdraw).setOnClickListener(this);
		findViewById(R.id.ll_trans_record).setOnClickListener(this);
		
		// A finished recharge or withdrawal reaches mReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION.RECHARGE);
		intentFilter.addAction(Const.ACTION.WITHDRAW);
		// mReceiver is set by a field initializer, so it already holds its value when onCreate
		// registers it here.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver ,intentFilter);
	}
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Const.ACTION.RECHARGE) ||
					intent.getAction().equals(Const.ACTION.WITHDRAW)) {
				getAccountProfile();
			}
		}
	};
	
	/**
	 * Posts the user id as "uid". When the parsed response's isSuccess() is true, it writes the
	 * three amounts formatted by getMoneyStrWithDot; when it is false, the views keep their
	 * previous values. It runs once from onCreate and again on each matching broadcast.
	 */
	private void getAccountProfile() {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(
				this,
				Const.URL.GET_ACCOUNT_PROFILE, 
				params, 
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						AccountProfileRes res = new Gson().fromJson(resStr, AccountProfileRes.class);
						if (res.isSuccess()) {
							totalIncomeTV.setText(StringUtils.getMoneyStrWithDot(res.getTotalIncome()));
							// The yesterday-income view is filled from the response's todayIncome
							// field.
							yesterdayIncomeTV.setText(StringUtils.getMoneyStrWithDot(res.getTodayIncome()));
							balanceTV.setText(StringUtils.getMoneyStrWithDot(res.getAvailableAmt()));
						}
					}
				},
				null
				);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_recharge:
			toRecharge();
			break;
		case R.id.tv_withdraw:
			Intent intent = new Intent(this, WithdrawActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_trans_record:
			Intent intent2 = new Intent(this, TransRecordActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The response body is only logged. RechargeActivity is started solely inside this response
	 * callback, whatever the body says.
	 */
	private void toRecharge() {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(
				this, 
				Const.URL.GET_RECHARGE_PRE, 
				params, 
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						Intent intent = new Intent(MyFundActivity.this, RechargeActivity.class);
						startActivity(intent);
					}
				}, 
				null
				);
	}
	
	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			// Unregistering before super.onDestroy stops LocalBroadcastManager from holding this
			// finished activity and delivering broadcasts to it.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
