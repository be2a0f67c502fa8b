/*
 * Shows one crowdfunding application read-only under the title 众筹发布. In onCreate, the FundApply
 * passed in the starting Intent is copied field by field into the detail layout's text views.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;
import com.p2p.jed.model.FundApply;

public class MyFundApplyDetailActivity extends BaseActivity {

	private static final String TAG = MyFundApplyDetailActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fund_apply_detail);
		initTopBar("返回", "众筹发布");
		
		// Precondition: the Intent must carry a Serializable FundApply under the key "fundApply",
		// because each setText below reads from it.
		FundApply fundApply = (FundApply) getIntent().getSerializableExtra("fundApply");

		TextView statusTV = (TextView) findViewById(R.id.tv_status);
		TextView typeTV = (TextView) findViewById(R.id.tv_apply_type);
		TextView nameTV = (TextView) findViewById(R.id.tv_applyer_name);
		TextView contactTV = (TextView) findViewById(R.id.tv_contact);
		TextView fundNameTV = (TextView) findViewById(R.id.tv_fund_name);
		TextView fundAmtTV = (TextView) findViewById(R.id.tv_fund_amt);
		TextView fundDayTV = (TextView) findViewById(R.id.tv_fund_day);
		TextView addressTV = (TextView) findViewById(R.id.tv_fund_address);
		TextView fundDescTV = (TextView) findViewById(R.id.tv_fund_desc);
		TextView applyDateTV = (TextView) findViewById(R.id.tv_apply_date);
		
		// Status and crowdfunding type are enums displayed through their getDesc() text.
		statusTV.setText(fundApply.getStatus().getDesc());
		typeTV.setText(fundApply.getCrowdfundingType().getDesc());
		nameTV.setText(fundApply.getApplyUsername());
		contactTV.setText(fundApply.getPhoneNum());
		fundNameTV.setText(fundApply.getCrowdfundingName());
		fundAmtTV.setText(fundApply.getCrowdfundingAmt());
		// The day count gets 天 appended, so 30 shows as "30天".
		fundDayTV.setText(fundApply.getCrowdfundingDays() + "天");
		// The address view shows only the province field.
		addressTV.setText(fundApply.getCrowdfundingProvince());
		fundDescTV.setText(fundApply.getCrowdfundingDesc());
		applyDateTV.setText(fundApply.getCreatedOn());
	}
}
