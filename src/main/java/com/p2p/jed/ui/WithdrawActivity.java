/*
 * Shows the user's bound bank card and withdrawable balance, and checks the typed amount before
 * opening the confirm screen. onCreate wires the views and an amount watcher that keeps at most
 * two decimals. It registers a local receiver, then calls getWithdrawPre. That request also runs
 * on every BIND_BANK_CARD broadcast, so binding a card on another screen refreshes this one. The
 * server reply fills bankCard and availableAmt, which the click handler later reads and passes on.
 */
package com.p2p.jed.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.model.BankCard;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.WithdrawPreRes;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.util.ToolUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现
 * 
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = WithdrawActivity.class.getSimpleName();
	
	private LinearLayout addBankCardLL;
	private LinearLayout bindedBankCardLL;
	
	private ImageView bankIconIV;
	private TextView bankNameTV;
	private TextView lastNumTV;
	
	private EditText withdrawAmtET;
	private TextView availableAmtTV;
	private Button withdrawBtn;
	
	/**
	 * Set only from the server reply; null until then, and null whenever the reply carries no
	 * bound card.
	 */
	private BankCard bankCard;
	/**
	 * Raw string from the server, parsed with Double.parseDouble when the withdraw button is
	 * pressed.
	 */
	private String availableAmt;
	private String p2pFee;
	private String channelFee;
	
	/**
	 * Reloads the card and balance after a card is bound, because the reply is the only place
	 * bankCard is set.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Const.ACTION.BIND_BANK_CARD)) {
				getWithdrawPre();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		
		initTopBar("返回", "提现");
		
		addBankCardLL = (LinearLayout) findViewById(R.id.ll_add_bank_card);
		bindedBankCardLL = (LinearLayout) findViewById(R.id.ll_bind_bank_card);
		
		bankIconIV = (ImageView) findViewById(R.id.iv_bank_icon);
		bankNameTV = (TextView) findViewById(R.id.tv_bank_name);
		lastNumTV = (TextView) findViewById(R.id.tv_last_num);
		
		withdrawAmtET = (EditText) findViewById(R.id.et_withdraw_amt);
		availableAmtTV = (TextView) findViewById(R.id.tv_avaliable_amt);
		withdrawBtn = (Button) findViewById(R.id.btn_withdraw);
		
		addBankCardLL.setOnClickListener(this);
		bindedBankCardLL.setOnClickListener(this);
		withdrawAmtET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Truncates to two decimals: for "12.345" the dot is at 2 and 6 - 1 - 2 = 3 > 2,
				// so it keeps subSequence(0, 5) = "12.34". A leading dot gets a zero, so ".5"
				// becomes "0.5" with the cursor after the dot. Each setText calls the watcher
				// again, and that pass finds nothing to change.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						withdrawAmtET.setText(s);
						withdrawAmtET.setSelection(s.length());
					}
					if (s.toString().startsWith(".")) {
						s = "0" + s;
						withdrawAmtET.setText(s);
						withdrawAmtET.setSelection(2);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Withdrawing needs both an amount and a bound card. The card only comes back from
				// the server request, whose reply sets the button the same way.
				if (withdrawAmtET.getText().length() > 0 && bankCard != null) {
					withdrawBtn.setEnabled(true);
				} else {
					withdrawBtn.setEnabled(false);
				}
			}
		});
		withdrawBtn.setOnClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION.BIND_BANK_CARD);
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
		// activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
		
		getWithdrawPre();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private void getWithdrawPre() {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(this, Const.URL.GET_WITHDRAW_PRE, params,
				new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				WithdrawPreRes withdrawPreRes = new Gson().fromJson(resStr, WithdrawPreRes.class);
				if (withdrawPreRes.isSuccess()) {
					bankCard = withdrawPreRes.getBindBankCard();
					// Same rule as the amount watcher, since the reply may arrive after the user
					// has already typed an amount.
					withdrawBtn.setEnabled(withdrawAmtET.getText().length() > 0 && bankCard != null);
					if (bankCard != null) {
						// Builds a drawable name from the lower-cased bank code, e.g. code "ABC"
						// gives "bank_icon_abc".
						String drawableName = "bank_icon_" + bankCard.getBankCode().toLowerCase();
						bankIconIV.setImageResource(ToolUtils.getDrawableIdByName(drawableName));
						bankNameTV.setText(bankCard.getBankName());
						lastNumTV.setText("尾号" + bankCard.getBankAccountLast());
						bindedBankCardLL.setVisibility(View.VISIBLE);
						addBankCardLL.setVisibility(View.GONE);
					}
				}
				// Balance and fees are read even when isSuccess is false, so the balance label
				// updates either way.
				availableAmt = withdrawPreRes.getAvailableWithdrawAmt();
				availableAmtTV.setText(StringUtils.getMoneyStrWithDot(availableAmt));
				p2pFee = withdrawPreRes.getP2pFee();
				channelFee = withdrawPreRes.getChannelFee();
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_add_bank_card:
			{
				Intent intent = new Intent(this, BindBankCardActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.ll_bind_bank_card:
			{
				Intent intent = new Intent(this, BindBankCardActivity.class);
				// Passes the bound card's id as a string so the bind screen opens on that card.
				intent.putExtra("bankCardId", bankCard.getId() + "");
				startActivity(intent);
				break;
			}
			case R.id.btn_withdraw:
			{
				String withdrawAmt = withdrawAmtET.getText().toString();
				if (TextUtils.isEmpty(withdrawAmt)) {
					Toast.makeText(JedApp.getInstance(), "请输入提现金额", Toast.LENGTH_SHORT).show();
					break;
				} else if (Double.parseDouble(withdrawAmt) > Double.parseDouble(availableAmt)) {
					Toast.makeText(this, "提现金额不能大于余额", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The card goes as a Serializable extra and both amounts as unchanged strings,
				// under the keys the confirm screen reads.
				Intent intent = new Intent(this, WithdrawConfirmActivity.class);
				intent.putExtra("bankCard", bankCard);
				intent.putExtra("availableAmt", availableAmt);
				intent.putExtra("withdrawAmt", withdrawAmt);
				
				startActivity(intent);
				
				break;
			}
		}
	}

}
