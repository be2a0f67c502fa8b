/*
 * Shows each repayment as a row with project name, project number, repayment type description and
 * a due line. getView reuses a recycled row's tag-cached ViewHolder and overwrites its four texts
 * for the new item.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.net.model.RepaymentsRes;

import java.util.List;

public class RepaymentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, so changes to the caller's list appear only after notifyDataSetChanged.
	 */
	private List<RepaymentsRes.Repayment> mList;

	public RepaymentAdapter(Context context, List<RepaymentsRes.Repayment> dataList) {
		this.mContext = context;
		this.mList = dataList;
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
		final ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null root means the parent list does not supply layout params for
			// the row's root.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_view_item_repayment, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RepaymentsRes.Repayment repayment = mList.get(position);
		holder.projNameTV.setText(repayment.getProjName());
		holder.projNoTV.setText(repayment.getProjNo());
		holder.repayTypeTV.setText(repayment.getRepayType().getDesc());
		// The literal 已完成 in repayDate marks a finished repayment and is shown as it is. Any other
		// value is treated as a date and wrapped as 请于<date>前还款.
		if (repayment.getRepayDate().equals("已完成")) {
			holder.repayDateTV.setText(repayment.getRepayDate());
		}else {
			holder.repayDateTV.setText("请于"+repayment.getRepayDate() + "前还款");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView projNameTV;
		TextView repayTypeTV;
		TextView projNoTV;
		TextView repayDateTV;

		public ViewHolder(View view) {
			projNameTV = (TextView) view.findViewById(R.id.tv_proj_name);
			repayTypeTV = (TextView) view.findViewById(R.id.tv_repay_type);
			projNoTV = (TextView) view.findViewById(R.id.tv_proj_no);
			repayDateTV = (TextView) view.findViewById(R.id.tv_repay_date);
		}
	}

}
