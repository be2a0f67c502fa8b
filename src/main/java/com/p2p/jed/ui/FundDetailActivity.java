/*
 * Shows one crowdfunding project with its reward tiers and starts the pledge flow. onCreate builds
 * a list with a header of project facts, an adapter over the tier list and an unattached footer
 * for pledging without reward, then getCrowdFundingDetail fetches the project by the id from the
 * intent. The reply fills the header, adds the tiers to the list the adapter shares, and attaches
 * the footer only when the project allows no-reward support. Both pledge buttons send logged-out
 * users to LoginActivity and others to FundConfirmActivity with the loaded project.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.SupportAmtAdapter;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.model.SupportAmt;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.FundDetailRes;
import com.p2p.jed.widget.NumberProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundDetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = FundDetailActivity.class.getSimpleName();

	/**
	 * Taken from the intent and used both for the detail request and for the "more" screen.
	 */
	private String crowdFundingId;

	// views
	// headerViews
	private ImageView fundPicIV;
	/**
	 * Header views, filled only once the detail reply arrives.
	 */
	private TextView fundNoTV;
	private TextView fundNameTV;
	private NumberProgressBar progressNPB;
	private TextView progressTV;
	private TextView fundAmtTV;
	private TextView supportedNumTV;
	private TextView fundedAmtTV;
	private TextView leftDayTV;
	private Button moreBtn;

	private ListView supportLV;
	private View footerView;
	private TextView nopaySupportNumTV;
	private Button nopaySupportBtn;

	// data
	private CrowdFunding crowdFunding;
	/**
	 * The same list instance is given to the adapter, so the reply appends into it instead of
	 * replacing it.
	 */
	private List<SupportAmt> mList;
	private SupportAmtAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fund_detail);
		initTopBar("返回", "众筹详情");

		crowdFundingId = getIntent().getStringExtra("crowdFundingId");

		View headView = getLayoutInflater().inflate(R.layout.header_view_list_view_fund_support, null);
		fundPicIV = (ImageView) headView.findViewById(R.id.iv_fund_pic);
		fundNoTV = (TextView) headView.findViewById(R.id.tv_fund_no);
		fundNameTV = (TextView) headView.findViewById(R.id.tv_fund_name);
		progressNPB = (NumberProgressBar) headView.findViewById(R.id.npb_progress);
		progressTV = (TextView) headView.findViewById(R.id.tv_progress);
		fundAmtTV = (TextView) headView.findViewById(R.id.tv_fund_amt);
		supportedNumTV = (TextView) headView.findViewById(R.id.tv_supported_num);
		fundedAmtTV = (TextView) headView.findViewById(R.id.tv_funded_amt);
		leftDayTV = (TextView) headView.findViewById(R.id.tv_left_day);
		moreBtn = (Button) headView.findViewById(R.id.btn_more);
		moreBtn.setOnClickListener(this);

		supportLV = (ListView) findViewById(R.id.lv_support);
		// The header is added before setAdapter, which older platform versions require.
		supportLV.addHeaderView(headView);
		footerView = getLayoutInflater().inflate(R.layout.list_view_footer_nopay_support_fund, null);

		mList = new ArrayList<SupportAmt>();
		mAdapter = new SupportAmtAdapter(this, mList);
		mAdapter.setSupportButtonClickListener(new SupportAmtAdapter.SupportButtonClickListener() {

			@Override
			public void onClick(SupportAmt supportAmt) {
				if (!Const.USER.IS_LOGIN) {	// 未登录
					Intent intent = new Intent(FundDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {	// 已登录
					Intent intent = new Intent(FundDetailActivity.this, FundConfirmActivity.class);
					// Passing the tier makes FundConfirmActivity fix the amount and disable the
					// amount field.
					intent.putExtra("supportAmt", supportAmt);
					intent.putExtra("crowdFunding", crowdFunding);
					startActivity(intent);
				}

			}
		});
		supportLV.setAdapter(mAdapter);

		// footerView
		nopaySupportNumTV = (TextView) footerView.findViewById(R.id.tv_nopay_support_num);
		nopaySupportBtn = (Button) footerView.findViewById(R.id.btn_nopay_support);
		nopaySupportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Const.USER.IS_LOGIN) {	// 未登录
					Intent intent = new Intent(FundDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {	// 已登录
					Intent intent = new Intent(FundDetailActivity.this, FundConfirmActivity.class);
					// Leaving out the tier extra makes FundConfirmActivity take its free-amount
					// path; the footer holding this button is attached only after crowdFunding is
					// loaded.
					intent.putExtra("crowdFunding", crowdFunding);
					startActivity(intent);
				}
			}
		});

		getCrowdFundingDetail();
	}

	private void getCrowdFundingDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("crowdFundingId", crowdFundingId);
		VolleyUtils.post(this, Const.URL.GET_CROWD_FUNDING_DETAIL, params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "getCrowdFundingDetail = " + resStr);
				FundDetailRes fundDetailRes = new Gson().fromJson(resStr, FundDetailRes.class);
				if (fundDetailRes.isSuccess()) {
					// Both pledge paths read this value; tiers and the footer appear only after
					// this point, so it is set before any pledge button can be pressed.
					crowdFunding = fundDetailRes.getCfRecord();
					ImageLoader.getInstance().displayImage(crowdFunding.getCrowdfundingPicBig(), fundPicIV);
					fundNoTV.setText(crowdFunding.getCrowdfundingNo());
					fundNameTV.setText(crowdFunding.getCrowdfundingName());
					// Progress must be an integer string; the bar is capped at 100 while the label
					// shows the raw value, e.g. "135" gives a full bar labelled "135%".
					int progress = Integer.parseInt(crowdFunding.getProgress());
					if (progress > 100) {
						progress = 100;
					}
					progressNPB.setProgress(progress);
					progressTV.setText(crowdFunding.getProgress() + "%");
					fundAmtTV.setText(crowdFunding.getCrowdfundingAmt());
					supportedNumTV.setText(crowdFunding.getSupportNum() + "");
					fundedAmtTV.setText(crowdFunding.getSupportAmt());
					leftDayTV.setText(crowdFunding.getLeftDays() + "");

					mList.addAll(fundDetailRes.getSupportAmtList());
					mAdapter.setStatusDesc(crowdFunding.getStatusDesc());

					// support without reward is only offered when the project allows it
					if (fundDetailRes.getCfRecord().getNopaymentSupport() == 1) {
						nopaySupportNumTV.setText(fundDetailRes.getNopaySupportNum() + "");
						supportLV.addFooterView(footerView);
						// The no-reward button stays enabled only while the project's status text
						// equals the adapter's funding status.
						if (!SupportAmtAdapter.FUNDING_STATUS.equals(crowdFunding.getStatusDesc())) {
							nopaySupportBtn.setEnabled(false);
						}
					}
				}
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			Intent intent = new Intent(this, FundDetailMoreActivity.class);
			// The key spells "crowdfundingId" with a lowercase f, matching what
			// FundDetailMoreActivity reads.
			intent.putExtra("crowdfundingId", crowdFundingId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
