/*
 * Runs the screen for buying a transferred debt ("assignment"): it loads the offer, shows it,
 * turns the typed face amount into a payment and expected income, lets the user apply a red
 * packet, and submits the purchase. onCreate binds the views and then calls getPreInfo, whose
 * callback fills the offer fields and calls setData, which derives the price rate. Every keystroke
 * runs calPayAmt and updateBtnStatus. Choosing a packet stores its id and amount and calls
 * getPacketParams, whose callback stores packetParams and reruns calPayAmt. buyAssignment posts
 * the order, the response is shown in WebViewActivity, and onActivityResult reads the payment
 * outcome.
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
import com.p2p.jed.model.Assignment;
import com.p2p.jed.model.PacketParams;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.RedPacket;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.BuyAssignmentPreInfoRes;
import com.p2p.jed.net.model.PacketParamsRes;
import com.p2p.jed.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BuyAssignmentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = BuyAssignmentActivity.class.getSimpleName();
	
	/**
	 * Request code that onActivityResult matches to recognise the result coming back from the
	 * payment WebViewActivity.
	 */
	private static final int REQUEST_CODE_BUY_ASSIGNMENT = 1;
	
	/** AssignmentNo */
	private String assignmentNo;
	/** 标的信息 */
	private Assignment assignment;
	/** 项目信息 */
	private Project project;
	/** 转让价格 */
	private String salePrice;
	/** 债权金额 */
	private String assignmentAmt;
	private String availableAmt;
	/** 最小购买金额 */
	private String minAmt;
	/** 最大购买金额 */
	private String maxAmt;
	/** 购买金额递增单位 */
	private String multAmt;
	/** 未到期还款额度 */
	private String noRepayAmt;
	/** 标的剩余可购买金额 */
	private String leftAmt;
	/** 红包类型 */
	private String packetType;
	/** 红包金额 */
	private String packetAmt;
	/** 使用红包ID */
	private String packetId = "";
	/** 使用红包额度 */
	private String usePacketAmt = "0";
	/** 红包使用参数 */
	private PacketParams packetParams;
	/** 红包列表 */
	private List<RedPacket> packetList;
	/** 借款人姓名 */
	private String borrowerName;
	
	/**
	 * Price per unit of face value, set in setData as salePrice / assignmentAmt; for example 9500
	 * / 10000 gives 0.95, so buying 1000 of face value costs 950.
	 */
	private double rate;
	/**
	 * Index of the last chosen packet in the filtered packetList; -1 means the dialog opens with
	 * no item preselected.
	 */
	private int checkedItem = -1;
	
	private ImageView promptIV;
	private PopupWindow mPopupWindow;
	private TextView projNameTV;
	private TextView borrowerIdTV;
	private TextView leftAmtTV;
	private TextView yearRateTV;
	private TextView awardRateTV;
	private TextView dueTimeTV;
	private TextView leftTimeTV;
	private TextView repaymentTypeTV;
	private TextView shoudPayAmtTV;
	private EditText buyAmtET;
	private TextView preIncomeTV;
	private TextView incomeTV;
	private TextView assignUserTV;
	private LinearLayout redPacketLL;
	private TextView redPacketTV;
	private TextView payAmtTV;
	private CheckBox protocolCB;
	private TextView protocolTV;
	private Button buyBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_assignment);
		// The assignment number from the launching intent is sent with both the pre-info request
		// and the buy request.
		assignmentNo = getIntent().getStringExtra("assignmentNo");
		initTopBar("返回", "购买债权");
		initView();
		initPopupWindow();
		// Runs after initView, because its callback writes into the views that initView looks up.
		getPreInfo();
	}

	private void initView() {
		projNameTV = (TextView) findViewById(R.id.tv_proj_name);
		borrowerIdTV = (TextView) findViewById(R.id.tv_borrower_id);
		leftAmtTV = (TextView) findViewById(R.id.tv_left_amt);
		yearRateTV = (TextView) findViewById(R.id.tv_year_rate);
		awardRateTV = (TextView) findViewById(R.id.tv_award_rate);
		dueTimeTV = (TextView) findViewById(R.id.tv_due_time);
		leftTimeTV = (TextView) findViewById(R.id.tv_left_time);
		repaymentTypeTV = (TextView) findViewById(R.id.tv_repayment_type);
		shoudPayAmtTV = (TextView) findViewById(R.id.tv_shoud_pay_amt);
		buyAmtET = (EditText) findViewById(R.id.et_buy_amt);
		preIncomeTV = (TextView) findViewById(R.id.tv_pre_income);
		assignUserTV = (TextView) findViewById(R.id.tv_assign_user);
		redPacketLL = (LinearLayout) findViewById(R.id.ll_red_packet);
		redPacketTV = (TextView) findViewById(R.id.tv_red_packet);
		payAmtTV = (TextView) findViewById(R.id.tv_pay_amt);
		protocolCB = (CheckBox) findViewById(R.id.cb_protocol);
		protocolCB.setOnClickListener(this);
		protocolTV = (TextView) findViewById(R.id.tv_protocol);
		protocolTV.setText(Html.fromHtml("我已阅读并同意<font color='#55acef'>《借款协议》</font>"));
		protocolTV.setOnClickListener(this);
		buyBtn = (Button) findViewById(R.id.btn_buy);
		promptIV = (ImageView) findViewById(R.id.iv_prompt);
		promptIV.setOnClickListener(this);
		
		// Recomputes on every edit; until the pre-info has arrived, calPayAmt returns at once
		// because project is still null.
		buyAmtET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				calPayAmt();
				updateBtnStatus();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		redPacketLL.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
	}
	
	/**
	 * The buy button is enabled only while the amount field is non-empty and the agreement box is
	 * ticked; both the text watcher and the checkbox click call this.
	 */
	private void updateBtnStatus() {
		if (buyAmtET.getText().length() > 0 && protocolCB.isChecked()) {
			buyBtn.setEnabled(true);
		} else {
			buyBtn.setEnabled(false);
		}
	}
	
	private void initPopupWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.popup_window_reward_note, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A focusable popup with a non-null background can be closed by touching outside it or by
		// pressing back.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void setData() {
		salePrice = assignment.getSalePrice();
		assignmentAmt = assignment.getAssignmentAmt();
		// Needs assignment to be set, so this runs only from the successful pre-info callback.
		rate = Double.parseDouble(salePrice) / Double.parseDouble(assignmentAmt);
		
		projNameTV.setText(project.getProjectName());
		borrowerIdTV.setText(borrowerName);
		leftAmtTV.setText(leftAmt);
		assignUserTV.setText(assignment.getUserName());
		yearRateTV.setText(project.getYearRate() + "%");
		awardRateTV.setText(project.getIawardRate() + "%");
		dueTimeTV.setText(project.getDueTime() + "月");
		leftTimeTV.setText(assignment.getLeftDays() + "天");
		repaymentTypeTV.setText(project.getRepaymentTypeDesc());
	}
	
	/**
	 * Fills the payable, expected income and final pay fields from the typed face amount, the rate
	 * and, if rules are loaded, the chosen packet.
	 */
	private void calPayAmt() {
		if (project == null) {
			return;
		}
		String buyAmt = buyAmtET.getText().toString();
		// A lone "." would make parseDouble throw, so it is treated like an empty field and shows
		// zeros.
		if(TextUtils.isEmpty(buyAmt) || ".".equals(buyAmt)) {
			payAmtTV.setText("0.00");
			shoudPayAmtTV.setText("0.00");
			preIncomeTV.setText("0.00");
		} else {
			double payAmtD = Double.parseDouble(buyAmt) * rate;
			shoudPayAmtTV.setText(StringUtils.getMoneyStrWithPrefix(payAmtD, null));
			// 预期收益: 剩余天数的利息加上本金与应付金额之差
			double preIncome = Double.parseDouble(buyAmt) * (Double.parseDouble(project.getYearRate()) + Double.parseDouble(project.getIawardRate())) / 100 * assignment.getLeftDays() / 365 + Double.parseDouble(buyAmt) - payAmtD;
			preIncomeTV.setText(StringUtils.getMoneyStrWithPrefix(preIncome, null));
			
			if (packetParams == null) {
				payAmtTV.setText(StringUtils.getMoneyStrWithPrefix(payAmtD, null));
			} else {
				BigDecimal packetAmtBD = new BigDecimal(packetAmt);
				BigDecimal buyAmtBD = new BigDecimal(payAmtD);
				// The packet may cover at most packetRate percent of the payment, rounded half-up
				// to two decimals. Example: 950 at rate 1 gives a cap of 9.50; a packet worth 20
				// is cut to 9.50, so 940.50 is paid, while a packet worth 5 stays at 5.
				BigDecimal packetLimitAmtBD = buyAmtBD.multiply(new BigDecimal(packetParams.getPacketRate())).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
				// compareTo returns 1 when the cap is larger, so the packet's own balance then
				// becomes the limit.
				if (packetLimitAmtBD.compareTo(packetAmtBD) == 1) {
					packetLimitAmtBD = packetAmtBD;
				}
				// Kept so buyAssignment sends the same packet amount as the one shown here.
				usePacketAmt = packetLimitAmtBD.toString();
				BigDecimal payAmtBD = buyAmtBD.subtract(packetLimitAmtBD);
				payAmtTV.setText(StringUtils.getMoneyStrWithPrefix(payAmtBD.toString(), null));
			}
		}
	}
	
	private void getPreInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("assignmentNo", assignmentNo);
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(this, Const.URL.GET_BUY_ASSIGNMENT_PRE_INFO, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "getPreInfo = " + resStr);
				// If the request fails, the offer fields stay null, so calPayAmt and buyAssignment
				// return early.
				BuyAssignmentPreInfoRes res = new Gson().fromJson(resStr, BuyAssignmentPreInfoRes.class);
				if (res.isSuccess()) {
					packetList = res.getPackets();
					availableAmt = res.getAvailableAmt();
					minAmt = res.getMinAmt();
					maxAmt = res.getMaxAmt();
					multAmt = res.getMultAmt();
					noRepayAmt = res.getNoRepayAmt();
					leftAmt = res.getLeftAmt();
					borrowerName = res.getBorrowerName();
					assignment = res.getAssignment();
					project = res.getProject();
					// Called only after assignment and project are set, because setData reads
					// both.
					setData();
				} else {
					Toast.makeText(JedApp.getContext(), res.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}
	
	private void buyAssignment() {
		// leftAmt is null until the pre-info succeeds, so a tap before then does nothing.
		if (leftAmt == null) {
			return;
		}
		String buyAmt = buyAmtET.getText().toString();
		if (TextUtils.isEmpty(buyAmt) || ".".equals(buyAmt)) {
			Toast.makeText(JedApp.getContext(), "购买金额不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The face amount may not exceed what remains on the assignment.
			if (Double.parseDouble(buyAmt) > Double.parseDouble(leftAmt)) {
				Toast.makeText(JedApp.getContext(), "购买金额不能大于剩余金额", Toast.LENGTH_SHORT).show();
			} else {
				// The payment is rounded half-up to two decimals; for example 1000 at rate 0.95
				// gives "950.00".
				String payAmt = new BigDecimal(Double.parseDouble(buyAmt) * rate).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("assignmentNo", assignmentNo);
				params.put("uid", Const.USER.ID);
				params.put("buyAmt", buyAmt);
				params.put("payAmt", payAmt);
				// If no packet was chosen, these carry their defaults: an empty id and "0".
				params.put("packetId", packetId);
				params.put("packetAmt", usePacketAmt);
				VolleyUtils.post(this, Const.URL.BUY_ASSIGNMENT, params, new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "buyAssignment = " + resStr);
						BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
						if (baseRes.isSuccess()) {
							// The whole success response is passed to WebViewActivity, and its
							// outcome comes back through onActivityResult.
							Intent intent = new Intent(BuyAssignmentActivity.this, WebViewActivity.class);
							intent.putExtra("resStr", resStr);
							startActivityForResult(intent, REQUEST_CODE_BUY_ASSIGNMENT);
						} else {
							Toast.makeText(JedApp.getInstance(), baseRes.getTip(), Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
			}
		}
	}
	
	/**
	 * Shows "无" when there are no packets; otherwise drops those with a zero or negative balance
	 * and opens a single-choice dialog over the rest.
	 */
	private void showPacketSelect() {
		if(packetList == null || packetList.isEmpty()) {
			redPacketTV.setText("无");
		} else {
			// The removal changes packetList itself, so the dialog positions and checkedItem refer
			// to the filtered list.
			for(Iterator<RedPacket> iterator = packetList.iterator(); iterator.hasNext();) {
				RedPacket redPacket = iterator.next();
				String currAmt = redPacket.getCurrAmount();
				Log.d(TAG, "currAmt = " + currAmt);
				if(Double.parseDouble(currAmt) <= 0) {
					iterator.remove();
				}
			}
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("选择红包")
					.setSingleChoiceItems(new RedPacketAdapter(this, packetList), checkedItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							checkedItem = which;
							RedPacket packet = packetList.get(which);
							packetType = packet.getType();
							packetAmt = packet.getCurrAmount();
							packetId = String.valueOf(packet.getId());
							redPacketTV.setText(packetType + " - " + packetAmt);
							// Packet rules are loaded only after a choice, and the pay amount is
							// updated again when they arrive.
							getPacketParams();
						}
					})
					.create();
			dialog.show();
		}
	}
	
	/** 获取红包规则 */
	private void getPacketParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		// Nothing is requested until a packet type has been picked.
		if(packetType != null) {
			params.put("packetType", packetType);
			VolleyUtils.post(this, Const.URL.GET_PACKET_PARAMS, params, new VolleyUtils.ProgressListener() {
				@Override
				public void process(String resStr) {
					Log.d(TAG, "resStr = " + resStr);
					PacketParamsRes res = new Gson().fromJson(resStr, PacketParamsRes.class);
					if (res.isSuccess()) {
						packetParams = res.getPacketParams();
						calPayAmt();
					}
				}
			}, null, false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_prompt:
			// The reward note popup drops down directly below the prompt icon.
			mPopupWindow.showAsDropDown(promptIV, 0, 0);
			break;
			
		case R.id.ll_red_packet:
			showPacketSelect();
			break;
			
		case R.id.cb_protocol:
			// Ticking the box does not trigger the text watcher, so the button state is refreshed
			// here.
			updateBtnStatus();
			break;
			
		case R.id.btn_buy:
			buyAssignment();
			break;

		case R.id.tv_protocol:
			Intent protocolIntent = new Intent(this, ProtocolWebViewActivity.class);
			protocolIntent.putExtra("title", "借款协议");
			protocolIntent.putExtra("url", "file:///android_asset/loan_protocol.html");
			startActivity(protocolIntent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_BUY_ASSIGNMENT:
			// A cancelled result, or one without data, leaves the screen open unchanged.
			if(resultCode == RESULT_OK && data != null) {
				String resultData = data.getStringExtra("resultData");
				// A successful page that returns no payment data still closes the screen.
				if(resultData == null) {
					this.finish();
					break;
				}
				// 解析支付结果resultData(字符串）
				Map<String, String> resultMap = new Gson().fromJson(resultData, new TypeToken<Map<String, String>>(){}.getType());
				String retCode = resultMap.get("ret_code");
				String retMsg = resultMap.get("ret_msg");
				// On ret_code "0000" a BID broadcast goes out, and the screen closes.
				if("0000".equals(retCode)) {
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.BID));
					this.finish();
				} else {
					Toast.makeText(this, retMsg + "，请重试", Toast.LENGTH_SHORT).show();
					// On any other code the reason is shown and the buy button is enabled again
					// for a retry.
					buyBtn.setEnabled(true);
				}
			}
			break;
		}
	}
}
