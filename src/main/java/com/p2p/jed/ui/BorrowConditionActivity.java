/*
 * Shows one of three application-condition scroll views chosen by the "borrowType" int extra,
 * which carries the id of a borrow-type radio button.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;

/**
 * 按借款类型显示对应的申请条件
 */
public class BorrowConditionActivity extends BaseActivity {
	ScrollView guaranteeLoanSV;
	ScrollView mortgageLoanSV;
	ScrollView creditLoanSV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_condition);

		guaranteeLoanSV = (ScrollView)findViewById(R.id.sv_guarantee_loan);
		mortgageLoanSV = (ScrollView)findViewById(R.id.sv_mortgage_loan);
		creditLoanSV = (ScrollView)findViewById(R.id.sv_credit_loan);
		Intent intent = super.getIntent();
		// A missing extra gives 0, and any value matching no case changes no visibility, so the
		// layout's own visibility settings stay in effect.
		switch (intent.getIntExtra("borrowType", 0)) {
		case R.id.rb_borrow_type_credit:
			creditLoanSV.setVisibility(View.VISIBLE);
			guaranteeLoanSV.setVisibility(View.GONE);
			mortgageLoanSV.setVisibility(View.GONE);
			Log.d("tag", "信用贷");
			break;
		case R.id.rb_borrow_type_mortgage:
			mortgageLoanSV.setVisibility(View.VISIBLE);
			guaranteeLoanSV.setVisibility(View.GONE);
			creditLoanSV.setVisibility(View.GONE);
			Log.d("tag", "抵押贷");
			break;
		case R.id.rb_borrow_type_guarantee:
			guaranteeLoanSV.setVisibility(View.VISIBLE);
			mortgageLoanSV.setVisibility(View.GONE);
			creditLoanSV.setVisibility(View.GONE);
			Log.d("tag", "担保贷");
			break;

		default:
			break;
		}
		// The top bar is set up after the visible section has been chosen.
		initTopBar("借款申请", "申请条件");


	}

}
