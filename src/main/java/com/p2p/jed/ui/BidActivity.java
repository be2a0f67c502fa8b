/*
 * Confirms an investment bid on a project that the launching Intent passes in. As the user types
 * an amount, it previews the earnings and the amount to pay, lets the user pick a red packet, and
 * then submits the bid. getInvestPre loads the balance and the packet list at start. Choosing a
 * packet triggers getPacketParams, whose rate feeds calPayAmt. invest checks the amount against
 * the project and the balance, then posts the bid and hands the server response to
 * WebViewActivity. onActivityResult reads that page's result and either finishes with a broadcast
 * or lets the user retry. The fields availableAmt, packetType, packetParams and usePacketAmt carry
 * state between these steps.
 */
package com.p2p.jed.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.adapter.RedPacketAdapter;
import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.PacketParams;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.RedPacket;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.InvestPreRes;
import com.p2p.jed.net.model.PacketParamsRes;
import com.p2p.jed.util.MathUtils;
import com.p2p.jed.util.StringUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BidActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BidActivity.class.getSimpleName();
	/**
	 * Request code that marks the payment page's result so onActivityResult handles only that
	 * result.
	 */
	private static final int REQUEST_CODE_BID = 1;
	private Project project;
	private CompanyBorrower companyBorrower;
	private PersonalBorrower personalBorrower;
	private TextView projNameTV;
	private TextView borrowerIdTV;
	private TextView borrowAmtTV;
	private TextView yearRateTV;
	private TextView awardRateTV;
	private TextView dueTimeTV;
	private TextView leftTimeTV;
	private TextView repaymentTypeTV;
	private EditText bidAmtET;
	private TextView incomeTV;
	private LinearLayout redPacketLL;
	private TextView redPacketTV;
	private TextView payAmtTV;
	private CheckBox protocolCB;
	private TextView protocolTV;
	private Button bidBtn;
	private PopupWindow mPopupWindow;
	private ImageView promptIV;
	/** 红包列表 */
	private List<RedPacket> packetList;
	/**
	 * packetType and packetAmt come from the packet last chosen in the dialog; packetType stays
	 * null until a packet is picked.
	 */
	private String packetType;
	private String packetAmt;
	/**
	 * Null until getPacketParams succeeds; calPayAmt and invest treat null as no packet in use.
	 */
	private PacketParams packetParams;
	/** 红包对投资本次可用的最大额 */
	private String usePacketAmt = "";
	/** 标的期限 */
	private int dueTime;
	private String yearRate;
	private String awardRate;
	/** 用户账户可用余额 */
	private String availableAmt;
	/**
	 * Id of the chosen packet, sent as "packetId" when a packet is applied.
	 */
	private int packetId;
	/**
	 * Dialog selection index; -1 means nothing is preselected, and a later index reopens the
	 * dialog on the previous choice.
	 */
	private int checkedItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid);

		initTopBar("返回", "确认投标");

		// 获取传递过来的Project
		Intent intent = getIntent();
		// The "project" extra is required, because project is dereferenced on the following lines
		// with no null check.
		project = (Project) intent.getSerializableExtra("project");
		companyBorrower = (CompanyBorrower) intent.getSerializableExtra("companyBorrower");
		personalBorrower = (PersonalBorrower) intent.getSerializableExtra("personalBorrower");

		// 设置项目期限,计算收益时用
		dueTime = project.getDueTime();
		yearRate = project.getYearRate();
		awardRate = project.getIawardRate();

		// 初始化控件
		projNameTV = (TextView) findViewById(R.id.tv_proj_name);
		borrowerIdTV = (TextView) findViewById(R.id.tv_borrower_id);
		borrowAmtTV = (TextView) findViewById(R.id.tv_borrow_amt);
		yearRateTV = (TextView) findViewById(R.id.tv_year_rate);
		awardRateTV = (TextView) findViewById(R.id.tv_award_rate);
		dueTimeTV = (TextView) findViewById(R.id.tv_due_time);
		leftTimeTV = (TextView) findViewById(R.id.tv_left_time);
		repaymentTypeTV = (TextView) findViewById(R.id.tv_repayment_type);
		bidAmtET = (EditText) findViewById(R.id.et_bid_amt);
		incomeTV = (TextView) findViewById(R.id.tv_income);
		redPacketLL = (LinearLayout) findViewById(R.id.ll_red_packet);
		redPacketTV = (TextView) findViewById(R.id.tv_red_packet);
		payAmtTV = (TextView) findViewById(R.id.tv_pay_amt);
		protocolCB = (CheckBox) findViewById(R.id.cb_protocol);
		protocolCB.setOnClickListener(this);
		protocolTV = (TextView) findViewById(R.id.tv_protocol);
		protocolTV.setText(Html.fromHtml("我已阅读并同意" + "<font color='#55acef'>《借款协议》</font>"));
		protocolTV.setOnClickListener(this);
		bidBtn = (Button) findViewById(R.id.btn_bid);
		promptIV = (ImageView) findViewById(R.id.iv_prompt);
		promptIV.setOnClickListener(this);

		projNameTV.setText(project.getProjectName());
		// The borrower name is shown only when the borrower type matches and that borrower object
		// was passed; otherwise the view keeps its layout text.
		if (project.getBorrowerType() == Enums.BorrowerType.COMPANY && companyBorrower != null) {
			borrowerIdTV.setText(companyBorrower.getName());
		} else if (project.getBorrowerType() == Enums.BorrowerType.PERSONAL && personalBorrower != null) {
			borrowerIdTV.setText(personalBorrower.getNickName());
		}
		borrowAmtTV.setText(project.getTotalAmount());
		yearRateTV.setText(project.getYearRate() + "%");
		awardRateTV.setText(project.getIawardRate() + "%");
		dueTimeTV.setText(project.getDueTime() + "月");
		leftTimeTV.setText(project.getInvestEndTime());
		repaymentTypeTV.setText(project.getRepaymentTypeDesc());

		// 显示本次投标收益
		final int earnType;
		// Picks which earnings formula MathUtils.getProspectiveEarnings applies, based on the
		// repayment type.
		if (project.getRepaymentType() == Enums.RepaymentType.EQUAL_CAPTICAL_INTEREST) {
			earnType = MathUtils.PROS_EARN_ACPI;
		} else {
			earnType = MathUtils.PROS_EARN_OTP;
		}
		// Both rates are percentages and are added, so yearRate "8" and awardRate "1.5" give 9.5;
		// parseDouble throws if either string is not numeric.
		final double rate = Double.parseDouble(yearRate) + Double.parseDouble(awardRate);

		bidAmtET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 更新按钮状态
				updateBtnStatus();

				String str = s.toString();
				double amt = 0d;
				// An empty field or a lone "." would make parseDouble throw, so both count as 0
				// and show zero income.
				if (!TextUtils.isEmpty(str) && !".".equals(str)) {
					amt = Double.parseDouble(str);
				}

				double prosEarn = MathUtils.getProspectiveEarnings(amt, rate, dueTime, earnType);
				incomeTV.setText(StringUtils.getMoneyStrWithPrefix(prosEarn, null));

				// 计算付款金额
				calPayAmt();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		redPacketLL.setOnClickListener(this);
		bidBtn.setOnClickListener(this);

		View popupLayout = getLayoutInflater().inflate(R.layout.popup_window_reward_note, null);
		mPopupWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// Giving the focusable popup a non-null background lets touches outside it or the back key
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Until this request succeeds, availableAmt stays null and invest returns without doing
		// anything.
		getInvestPre();
	}

	private void updateBtnStatus() {
		// 如果没勾选协议或投标金额未输入，都将按钮置为不可点击状态
		if (!protocolCB.isChecked() || bidAmtET.getText().length() <= 0 || ".".equals(bidAmtET.getText().toString())) {
			bidBtn.setEnabled(false);
		} else {
			bidBtn.setEnabled(true);
		}
	}

	/**
	 * 计算付款金额
	 */
	private void calPayAmt() {
		// 检查投资金额，如果没有输入金额则把付款金额置为0.0
		String bidAmt = bidAmtET.getText().toString();
		// Uses the same empty or "." rule as updateBtnStatus, so the payable amount shows zero
		// whenever the button is disabled.
		if (TextUtils.isEmpty(bidAmt) || ".".equals(bidAmt)) {
			payAmtTV.setText("￥0.00");
		} else if (packetParams == null) {
			// 如果红包参数为null，说明没有使用红包，则把投资金额赋给付款金额
			payAmtTV.setText(StringUtils.getMoneyStrWithPrefix(bidAmt, null));
		} else {
			BigDecimal packetAmtBD = new BigDecimal(packetAmt);
			// Worked example: bid 1000 with packetRate 2 gives a limit of 1000*2/100 = 20.00; a 15
			// packet caps it at 15, so the user pays 985.
			BigDecimal bidAmtBD = new BigDecimal(bidAmt);

			// 计算红包本次投资对应的最大使用值
			BigDecimal packetLimitAmtBD = bidAmtBD.multiply(new BigDecimal(packetParams.getPacketRate())).divide(
					new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);

			// 如果红包使用上限大于红包金额，则红包使用量等于红包金额
			if (packetLimitAmtBD.compareTo(packetAmtBD) == 1) {
				packetLimitAmtBD = packetAmtBD;
			}

			// 计算使用红包后用户付款金额
			usePacketAmt = packetLimitAmtBD.toString();
			// The capped discount is stored in usePacketAmt because invest sends it as "packetAmt"
			// and subtracts it again.
			BigDecimal payAmtBD = new BigDecimal(bidAmt).subtract(packetLimitAmtBD);
			payAmtTV.setText(StringUtils.getMoneyStrWithPrefix(payAmtBD.toString(), null));
		}
	}

	/**
	 * 获取投标前相关信息
	 */
	private void getInvestPre() {
		String url = Const.URL.GET_INVEST_PRE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(this, url, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				InvestPreRes res = new Gson().fromJson(resStr, InvestPreRes.class);
				// On failure the server tip is shown, and availableAmt stays null, which blocks
				// invest.
				if (res.isSuccess()) {
					availableAmt = res.getAvailableAmt();
					packetList = res.getPackets();
					// When no packets are returned the label reads "无"; otherwise it keeps the
					// layout text until the user chooses a packet.
					if (packetList == null || packetList.size() <= 0) {
						redPacketTV.setText("无");
					}
				} else {
					Toast.makeText(BidActivity.this, res.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_bid:
			invest();
			break;

		case R.id.iv_prompt:
			mPopupWindow.showAsDropDown(promptIV, 0, 0);
			break;

		case R.id.ll_red_packet:
			showPacketSelect();
			break;

		case R.id.cb_protocol:
			updateBtnStatus();
			break;

		case R.id.tv_protocol:
			Intent protocolIntent = new Intent(this, ProtocolWebViewActivity.class);
			protocolIntent.putExtra("url", "file:///android_asset/loan_protocol.html");
			startActivity(protocolIntent);
			break;
		}
	}

	/**
	 * 显示红包选择列表
	 */
	private void showPacketSelect() {
		// With no packets loaded, tapping the packet row does nothing.
		if (packetList == null || packetList.isEmpty()) {
			return;
		} else {
			// 从红包列表中把金额小于等于0的红包移除
			Iterator<RedPacket> iterator = packetList.iterator();
			// Removes packets with a zero or negative current amount from packetList itself, so
			// the adapter rows and packetList.get(which) share the same indices.
			while (iterator.hasNext()) {
				RedPacket redPacket = iterator.next();
				String currAmt = redPacket.getCurrAmount();
				Log.d(TAG, "currAmt = " + currAmt);
				if (Double.parseDouble(currAmt) <= 0d) {
					iterator.remove();
				}
			}

			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择红包")
					.setSingleChoiceItems(new RedPacketAdapter(this, packetList), checkedItem,
							new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Stores the selection, then fetches the usage rate for this packet
							// type; calPayAmt runs once the rate arrives.
							checkedItem = which;
							RedPacket packet = packetList.get(which);
							packetType = packet.getType();
							packetAmt = packet.getCurrAmount();
							packetId = packet.getId();
							redPacketTV.setText(packetType + " - " + packetAmt);
							getPacketParams();
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * 获取红包参数，包括使用比率等
	 */
	private void getPacketParams() {
		String url = Const.URL.GET_PACKET_PARAMS;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		// The request is skipped when no packet type has been chosen.
		if (packetType == null) {
			return;
		}
		params.put("packetType", packetType);
		VolleyUtils.post(this, url, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				PacketParamsRes res = new Gson().fromJson(resStr, PacketParamsRes.class);
				// On failure packetParams is left as it was and no message is shown.
				if (res.isSuccess()) {
					packetParams = res.getPacketParams();
					// 计算付款金额
					calPayAmt();
				}
			}
		}, null, false);
	}

	/**
	 * 投标操作
	 */
	private void invest() {
		// A null balance means getInvestPre has not succeeded, so the bid is ignored.
		if (availableAmt == null) {
			return;
		}
		// 获取输入信息
		String bidAmt = bidAmtET.getText().toString();
		String url = Const.URL.INVEST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("projNo", project.getProjectNo());
		params.put("bidAmt", bidAmt);

		// 总支付金额
		BigDecimal payAmtBD = new BigDecimal(bidAmt);
		// 投资金额大于标的可投金额
		if (payAmtBD.compareTo(new BigDecimal(project.getBalanceAmt())) > 0) {
			// A bid above the project's remaining balanceAmt is rejected before any packet is
			// considered.
			Toast.makeText(JedApp.getInstance(), "投资金额大于此标的可投金额", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 如果选择了使用红包
			if (packetType != null && packetParams != null) {
				params.put("packetId", packetId + "");
				params.put("packetType", packetType);
				params.put("packetAmt", usePacketAmt);
				// 使用红包后用户的实际付款金额
				payAmtBD = new BigDecimal(bidAmt).subtract(new BigDecimal(usePacketAmt));
			}

			// 如果用户实际支付金额大于用户余额，让用户充值
			if (payAmtBD.compareTo(new BigDecimal(availableAmt)) > 0) {
				// The balance is compared with the payable amount after the discount, so a 990
				// balance allows a 1000 bid when the packet covers 15.
				Toast.makeText(JedApp.getInstance(), "账户余额不足，请充值", Toast.LENGTH_SHORT).show();
				return;
			}

			// A successful response is passed unchanged to WebViewActivity as "resStr", and its
			// outcome returns through onActivityResult.
			VolleyUtils.post(this, url, params, new VolleyUtils.ProgressListener() {
				@Override
				public void process(String resStr) {
					Log.d(TAG, "resStr = " + resStr);
					BaseRes res = new Gson().fromJson(resStr, BaseRes.class);
					if (res.isSuccess()) {
						Intent ybIntent = new Intent(BidActivity.this, WebViewActivity.class);
						ybIntent.putExtra("resStr", resStr);
						startActivityForResult(ybIntent, REQUEST_CODE_BID);
					} else {
						// On failure the button is re-enabled and the server tip is shown.
						bidBtn.setEnabled(true);
						Toast.makeText(BidActivity.this, res.getTip(), Toast.LENGTH_SHORT).show();
					}
				}
			}, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_BID that carries data is handled; any other result
		// leaves the screen as it is.
		if (requestCode == REQUEST_CODE_BID && resultCode == RESULT_OK && data != null) {
			String resultData = data.getStringExtra("resultData");
			// No resultData closes the screen without sending the bid broadcast.
			if (resultData == null) {
				finish();
			} else {
				// 解析支付页面返回的结果
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				// resultData is parsed as a flat JSON object of string keys and values.
				Map<String, String> resultMap = gson.fromJson(resultData, type);
				String retCode = resultMap.get("ret_code");
				String retMsg = resultMap.get("ret_msg");
				// Only this ret_code sends the local Const.ACTION.BID broadcast and closes the
				// screen; any other code shows ret_msg and re-enables the button for another try.
				if ("0000".equals(retCode)) {
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.BID));
					finish();
				} else {
					Toast.makeText(this, retMsg + "，请重试", Toast.LENGTH_SHORT).show();
					bidBtn.setEnabled(true);
				}
			}
		}
	}

}
