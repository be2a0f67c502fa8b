/*
 * Lists the support tiers of a crowdfunding project, each with amount, description, quota,
 * participant count and a support button. Each button's enabled state comes from statusDesc and
 * the tier's quota. Taps go to the listener registered through setSupportButtonClickListener.
 * setStatusDesc refreshes every row so the buttons follow the project's current state.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.SupportAmt;

import java.util.List;

public class SupportAmtAdapter extends BaseAdapter {

	/**
	 * Only this exact statusDesc text can enable support buttons.
	 */
	public static final String FUNDING_STATUS = "众筹中";

	private Context mContext;
	private SupportButtonClickListener mListener;
	private List<SupportAmt> mList;
	private Enums.CrowdfundingStatus status = Enums.CrowdfundingStatus.PUBLISHED;

	/**
	 * Starts null, so every button stays disabled until setStatusDesc supplies 众筹中.
	 */
	private String statusDesc; // 众筹状态的进行的状态描述

	public SupportAmtAdapter(Context context, List<SupportAmt> dataList) {
		this.mContext = context;
		this.mList = dataList;
	}

	public SupportAmtAdapter(Context context, List<SupportAmt> dataList,
			Enums.CrowdfundingStatus status) {
		this.mContext = context;
		this.mList = dataList;
		this.status = status;
	}

	public void setStatus(Enums.CrowdfundingStatus status) {
		this.status = status;
		notifyDataSetChanged();
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_view_fund_support, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.supportAmtTV = (TextView) convertView
					.findViewById(R.id.tv_support_amt);
			viewHolder.supportBtn = (Button) convertView
					.findViewById(R.id.btn_support);
			viewHolder.titleTV = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.contentTV = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.leftNumTV = (TextView) convertView
					.findViewById(R.id.tv_left_num);
			viewHolder.supportNumTV = (TextView) convertView
					.findViewById(R.id.tv_support_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SupportAmt supportAmt = (SupportAmt) getItem(position);

		int limitNum = supportAmt.getSupportTotal(); // 限额
		int supportedNum = supportAmt.getSupportedNum(); // 已支持的人数

		// A quota of 0 means unlimited; a positive quota must exceed supportedNum, and a negative
		// quota disables the button. Example: quota 50 with 50 supporters disables it, while quota
		// 50 with 12 enables it while statusDesc is 众筹中.
		if (FUNDING_STATUS.equals(statusDesc)
				&& (limitNum == 0 || (limitNum > 0 && limitNum > supportedNum))) {
			viewHolder.supportBtn.setEnabled(true);
		} else {
			viewHolder.supportBtn.setEnabled(false);
		}
		viewHolder.supportAmtTV.setText(supportAmt.getSupportAmt());
		// mListener is read at tap time, so a listener set after rows are bound still receives
		// taps; without one, taps do nothing.
		viewHolder.supportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(supportAmt);
				}
			}
		});
		viewHolder.contentTV.setText(supportAmt.getSupportDesc());

		// A quota of 0 or below reads 无限额; quota 50 with 12 supporters reads 限额50位，剩余38位.
		if (limitNum <= 0) {
			viewHolder.leftNumTV.setText("无限额");
		} else {

			int leftNum = limitNum - supportedNum;
			viewHolder.leftNumTV
					.setText("限额" + limitNum + "位，剩余" + leftNum + "位");
		}

		viewHolder.supportNumTV.setText(supportedNum + "位已参与");

		return convertView;
	}

	public void setSupportButtonClickListener(SupportButtonClickListener listener) {
		this.mListener = listener;
	}

	static class ViewHolder {
		TextView supportAmtTV;
		Button supportBtn;
		TextView titleTV;
		TextView contentTV;
		TextView leftNumTV;
		TextView supportNumTV;
	}

	/**
	 * Receives the SupportAmt bound to the row whose button was tapped.
	 */
	public interface SupportButtonClickListener {
		void onClick(SupportAmt supportAmt);
	}
}
