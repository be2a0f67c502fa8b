/*
 * Shows one investment's details from the server and lets the user offer part of it for transfer,
 * with a live estimate of its fair value. onCreate binds the views, wires listeners and then
 * requests the details; the response fills the screen and stores the repayment type, rates and day
 * counts in fields. The amount field's watcher reads those fields and passes them to calFairValue,
 * so the estimate is only meaningful once the details have arrived. The assign button is enabled
 * only when both fields are filled and the protocol box is ticked. A successful transfer request
 * closes the screen.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.model.Enums;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.MyInvestDetailRes;
import com.p2p.jed.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MyInvestDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	private static final String TAG = MyInvestDetailActivity.class.getSimpleName();
	
	private TextView projNoTV;
	private TextView statusTV;
	private TextView projNameTV;
	private ImageView companyIV;
	private ImageView personalIV;
	private ImageView guaranteeIV;
	private ImageView creditIV;
	private ImageView mortgageIV;
	private ImageView awardIV;
	private TextView bidedAmtTV;
	private TextView yearRateTV;
	private TextView awardRateTV;
	private TextView dueTimeTV;
	private TextView buyDateTV;
	private TextView interestDateTV;
	private TextView leftDayTV;
	private TextView assignAmtTV;
	private EditText assignNumET;
	private TextView fairValueTV;
	private EditText salePriceET;
	private CheckBox protocolCB;
	private TextView protocolTV;
	private Button assignBtn;
	private ToggleButton assignTB;
	private LinearLayout assignLL;
	
	/**
	 * Id of the investment record, taken from the launching intent and sent with both the detail
	 * request and the transfer request.
	 */
	private String transId;
	//还款方式 1 按月计息到期还款 2 等额本息 3 按期付息到期还本
	private int mRepaymentType;
	//借款复利 , 单位 %
	private double mYearRate;
	//奖励年化
	private double mAwardRate;
	//借款期限 单位 月
	private int mDueTime;
	//还款期至转让日期的天数
	private long mIncomeDays;
	//借款开始至结束的天数
	private long mTotalDays;
	//还款剩余期数
	private int mLeftMonth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invest_detail);
		initTopBar("返回", "详细信息");
		
		// May be null if the caller set no "transId" extra; it is passed on as a request parameter
		// unchanged.
		transId = getIntent().getStringExtra("transId");
		
		projNoTV = (TextView)findViewById(R.id.tv_proj_no);
		statusTV = (TextView)findViewById(R.id.tv_status);
		projNameTV = (TextView)findViewById(R.id.tv_proj_name);
		companyIV = (ImageView)findViewById(R.id.iv_company);
		personalIV = (ImageView)findViewById(R.id.iv_personal);
		guaranteeIV = (ImageView)findViewById(R.id.iv_guarantee);
		creditIV = (ImageView)findViewById(R.id.iv_credit);
		mortgageIV = (ImageView)findViewById(R.id.iv_mortgage);
		awardIV = (ImageView)findViewById(R.id.iv_award);
		bidedAmtTV = (TextView)findViewById(R.id.tv_bided_amt);
		yearRateTV = (TextView)findViewById(R.id.tv_year_rate);
		awardRateTV = (TextView)findViewById(R.id.tv_award_rate);
		dueTimeTV = (TextView)findViewById(R.id.tv_due_time);
		buyDateTV = (TextView)findViewById(R.id.tv_buy_date);
		interestDateTV = (TextView)findViewById(R.id.tv_interest_date);
		leftDayTV = (TextView)findViewById(R.id.tv_left_day);
		assignAmtTV = (TextView)findViewById(R.id.tv_assign_amt);
		assignNumET = (EditText)findViewById(R.id.et_assign_num);
		fairValueTV = (TextView)findViewById(R.id.tv_fair_value);
		salePriceET = (EditText)findViewById(R.id.et_sale_price);
		protocolCB = (CheckBox)findViewById(R.id.cb_protocol);
		protocolTV = (TextView)findViewById(R.id.tv_protocol);
		assignBtn = (Button)findViewById(R.id.btn_assign);
		assignTB = (ToggleButton)findViewById(R.id.tb_assign);
		assignLL = (LinearLayout)findViewById(R.id.ll_assign);
		
		// The toggle only shows or hides the transfer form; when the details say the investment
		// cannot be assigned the toggle is disabled, so the form stays hidden.
		assignTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					assignLL.setVisibility(View.VISIBLE);
				} else {
					assignLL.setVisibility(View.GONE);
				}
			}
		});
		
		protocolTV.setText(Html.fromHtml("我已阅读并同意<font color='#0d7aff'>《示例平台债权转让规则》</font>"));
		
		assignNumET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field or a lone "." counts as an amount of 0, so the estimate falls
				// back to 0 plus the interest term instead of throwing while the user types.
				double assignNum = 0;
				if(!TextUtils.isEmpty(s) && !".".equals(s.toString())){
					assignNum = Double.parseDouble(s.toString());
				}
				// The annual and award rates are added, so an investment at 10% with a 2% award is
				// valued at 12%.
				double fairValue = calFairValue(mRepaymentType, assignNum, mYearRate + mAwardRate, mDueTime, mIncomeDays, mTotalDays, mLeftMonth);
				fairValueTV.setText(StringUtils.getMoneyStr(fairValue));
				updateBtnStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		// Sale price edits, amount edits (above) and checkbox clicks re-check the assign button state.
		salePriceET.addTextChangedListener(mTextWatcher);
		
		protocolCB.setOnClickListener(this);
		protocolTV.setOnClickListener(this);
		assignBtn.setOnClickListener(this);
		
		getMyInvestingDetail();
		
	}
	
	/**
	 * Returns the amount plus the interest accrued over incomeDays of totalDays, rounded to cents;
	 * the three branches differ only in the interest amount they prorate. rate is an annual
	 * percentage, turned into a monthly fraction below. Example with amount 1000, rate 12,
	 * incomeDays 15 and totalDays 30: monthlyRate is 0.01, so type 1 gives 1000 + 5.00 = 1005, and
	 * type 3 with dueTime 6 gives 1000 + 30.00 = 1030.
	 */
	private double calFairValue(int repaymentType, double assignAmt, double rate, int dueTime, long incomeDays, long totalDays, int leftMonth){
		double fairValue;
		double monthlyRate = rate / 12 / 100;
		if(repaymentType == 1){//按月付息，到期还本
			// Math.round on the value times 100 and then division by 100 rounds the prorated
			// interest to two decimals.
			fairValue = assignAmt + (double)Math.round(assignAmt * monthlyRate * incomeDays / totalDays * 100) / 100;
		} else if(repaymentType == 2){//等额本息
			// Equal-instalment payment over leftMonth months, then its discounted principal; the
			// interest part is the difference. With amount 1000, monthlyRate 0.01 and leftMonth 2
			// the payment is about 507.51 and the principal about 497.51, so the interest is 10.00
			// and half of it, 5.00, is added for 15 of 30 days.
			double benYueBenXi = assignAmt * monthlyRate * Math.pow((1 + monthlyRate), leftMonth) / (Math.pow((1 + monthlyRate), leftMonth) - 1);
			double benYueBenJin = benYueBenXi / Math.pow((1 + monthlyRate), leftMonth);
			fairValue = assignAmt + (double)Math.round((benYueBenXi - benYueBenJin) * incomeDays / totalDays * 100) / 100;
		} else {//按期付息，到期还本。
			fairValue = assignAmt + (double)Math.round(assignAmt * monthlyRate * dueTime * incomeDays / totalDays * 100) / 100;
		}
		return fairValue;
	}
	
	private void getMyInvestingDetail(){
		String url = Const.URL.GET_MY_INVESTING_DETAIL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("transId", transId);
		VolleyUtils.post(MyInvestDetailActivity.this, url, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				
				// Parsed into MyInvestDetailRes; only a successful result changes the screen,
				// otherwise the server's tip is shown as a toast.
				MyInvestDetailRes res = new Gson().fromJson(resStr, MyInvestDetailRes.class);
				if(res.isSuccess()){
					//保存期限相关数据，方便计算
					mRepaymentType = res.getRepaymentType();
					mYearRate = Double.parseDouble(res.getYearRate());
					mDueTime = res.getDueTime();
					mIncomeDays = res.getIncomeDays();
					mTotalDays = res.getTotalDays();
					mLeftMonth = res.getLeftMonth();
					
					// Exactly one of the personal and company icons is shown; a borrow type other
					// than the three listed leaves every type icon hidden.
					if(res.getBorrowerType() == Enums.BorrowerType.PERSONAL){
						personalIV.setVisibility(View.VISIBLE);
					} else {
						companyIV.setVisibility(View.VISIBLE);
					}
					if(res.getBorrowType() == Enums.ProjectType.CREDIT){
						creditIV.setVisibility(View.VISIBLE);
					} else if(res.getBorrowType() == Enums.ProjectType.GUARANTEE){
						guaranteeIV.setVisibility(View.VISIBLE);
					} else if(res.getBorrowType() == Enums.ProjectType.MORTGAGE){
						mortgageIV.setVisibility(View.VISIBLE);
					}
					if(res.getIsAward() == 1){
						awardIV.setVisibility(View.VISIBLE);
						awardRateTV.setText(res.getAwardRate() + "%");
						// mAwardRate is set only here, so for a non-award investment it keeps its
						// initial 0 and the fair value uses the plain year rate.
						mAwardRate = Double.parseDouble(res.getAwardRate());
					} else {
						// The whole award-rate row is hidden, not just the icon.
						findViewById(R.id.ll_award_rate).setVisibility(View.GONE);
					}
					
					projNoTV.setText(res.getProjNo());
					statusTV.setText(res.getStatus().getDesc());
					projNameTV.setText(res.getProjName());
					bidedAmtTV.setText("￥" + res.getBidAmt());
					yearRateTV.setText(res.getYearRate() + "%");
					dueTimeTV.setText(res.getDueTime() + "个月");
					buyDateTV.setText(res.getBuyDate());
					String interestDate = res.getInterestDate();
					if(TextUtils.isEmpty(interestDate)){
						interestDateTV.setText("--");
					} else {
						interestDateTV.setText(res.getInterestDate());
					}
					// The remaining days and assignable amount are filled only for an assignable
					// investment; otherwise those views keep their layout defaults.
					if(res.isCanAssignment()){
						leftDayTV.setText(res.getLeftDay() + "天");
						assignAmtTV.setText(res.getAssignAmt());
					}else{
						assignTB.setEnabled(false);
					}
					
				} else {
					Toast.makeText(MyInvestDetailActivity.this, res.getTip(), Toast.LENGTH_SHORT).show();
				}
				
			}

		}, null);		
	}
	
	/**
	 * Shared watcher for the sale price field; it re-checks the button after each edit.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			updateBtnStatus();
		}
	};
	
	//转让数量、售价均已填写且已同意协议时才可转让
	private void updateBtnStatus(){
		// Only checks that the fields are non-empty, so any text in them, even "0", enables the
		// button.
		if(assignNumET.getText().length() > 0 && salePriceET.getText().length() > 0 && protocolCB.isChecked()){
			assignBtn.setEnabled(true);
		} else {
			assignBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_protocol:
			updateBtnStatus();
			break;
		case R.id.tv_protocol:
			Intent intent = new Intent(MyInvestDetailActivity.this, ProtocolWebViewActivity.class);
			intent.putExtra("title", "转让协议");
			intent.putExtra("url", "file:///android_asset/assign_protocol.html");
			startActivity(intent);
			break;
		case R.id.btn_assign:
			// The button is disabled right after the request is sent and stays so until the
			// response re-enables it on failure, so a second tap cannot send a duplicate transfer
			// while one is pending.
			assign();
			assignBtn.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	private void assign(){
		String assignNum = assignNumET.getText().toString();
		String salePrice = salePriceET.getText().toString();
		String url = Const.URL.ASSIGN;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("transId", transId);
		// The values are sent as typed, as strings, under the server's names assignmentAmt and
		// salePrice.
		params.put("assignmentAmt", assignNum);
		params.put("salePrice", salePrice);
		VolleyUtils.post(MyInvestDetailActivity.this, url, params, new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
				if(baseRes.isSuccess()){
					// The toast uses the application object because the activity finishes on the
					// next line.
					Toast.makeText(JedApp.getInstance(), "转让成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					assignBtn.setEnabled(true);
					Toast.makeText(MyInvestDetailActivity.this, baseRes.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}
}
