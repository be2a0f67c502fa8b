/*
 * Shows one loan application read-only by copying the fields of the Borrow passed in the starting
 * Intent into the detail layout's text views, once in onCreate.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;
import com.p2p.jed.model.Borrow;

public class MyBorrowApplyDetailActivity extends BaseActivity {

	private static final String TAG = MyBorrowApplyDetailActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_borrow_apply_detail);
		initTopBar("返回", "借款申请");
		
		// Precondition: the starting Intent must carry a Serializable Borrow under the key
		// "borrow", because every setText below reads from it.
		Borrow borrow = (Borrow) getIntent().getSerializableExtra("borrow");

		TextView statusTV = (TextView) findViewById(R.id.tv_status);
		TextView typeTV = (TextView) findViewById(R.id.tv_type);
		TextView borrowerTypeTV = (TextView) findViewById(R.id.tv_borrower_type);
		TextView amtTV = (TextView) findViewById(R.id.tv_amt);
		TextView dueTimeTV = (TextView) findViewById(R.id.tv_due_time);
		TextView useTV = (TextView) findViewById(R.id.tv_use);
		TextView addressTV = (TextView) findViewById(R.id.tv_address);
		TextView descTV = (TextView) findViewById(R.id.tv_desc);
		TextView applyDateTV = (TextView) findViewById(R.id.tv_apply_date);
		
		// Status and borrower type are shown through their getDesc() text.
		statusTV.setText(borrow.getApplyStatus().getDesc());
		typeTV.setText(borrow.getBorrowTypeName());
		borrowerTypeTV.setText(borrow.getBorrowUserType().getDesc());
		amtTV.setText(borrow.getBorrowAmt());
		// The period is a month count with 个月 appended, so 12 shows as "12个月".
		dueTimeTV.setText(borrow.getBorrowPeriod() + "个月");
		useTV.setText(borrow.getBorrowUse());
		addressTV.setText(borrow.getBorrowAddr());
		descTV.setText(borrow.getBorrowDesc());
		applyDateTV.setText(borrow.getCreatedOn());
	}
}
