/*
 * Binds a list of CrowdFunding items to list rows, inflating list_view_item_fund only when no row
 * is recycled and caching its child views in a ViewHolder stored as the row's tag. Each getView
 * pass loads the small picture through the shared ImageLoader and fills in the name, days left,
 * progress, funded amount and supporter count.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.R;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.widget.NumberProgressBar;

import java.util.List;

public class CrowdFundingAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<CrowdFunding> mList;
	
	/**
	 * Keeps the caller's list by reference, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public CrowdFundingAdapter(Context context, List<CrowdFunding> list){
		this.mContext = context;
		this.mList = list;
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
		ViewHolder holder;
		// A null convertView means no row is available to recycle, so the layout is inflated
		// against parent without attaching it and the holder is saved as its tag; otherwise the
		// tag from the earlier inflation is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_fund, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CrowdFunding crowdFunding = mList.get(position);
		ImageLoader.getInstance().displayImage(crowdFunding.getCrowdfundingPicSmall(), holder.fundIV);
		holder.nameText.setText(crowdFunding.getCrowdfundingName());
		holder.leftDaysText.setText(crowdFunding.getLeftDays() + "天");
		holder.progressText.setText(crowdFunding.getProgress());
		// Progress must be an integer string or parseInt throws NumberFormatException; values
		// above 100 are capped for the bar only, so "135" shows 135 in the text but a full bar.
		int percent = Integer.parseInt(crowdFunding.getProgress());
		if (percent > 100){
			percent = 100;
		}
		holder.progressBar.setProgress(percent);
		holder.fundedAmtText.setText(StringUtils.getMoneyWithoutDot(crowdFunding.getSupportAmt()));
		holder.supportNumText.setText(crowdFunding.getSupportNum() + "");
		
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView fundIV;
		TextView nameText;
		TextView leftDaysText;
		TextView progressText;
		NumberProgressBar progressBar;
		TextView fundedAmtText;
		TextView supportNumText;
		
		public ViewHolder(View view){
			fundIV = (ImageView) view.findViewById(R.id.iv_fund);
			nameText = (TextView) view.findViewById(R.id.tv_crowd_funding_name);
			leftDaysText = (TextView) view.findViewById(R.id.tv_left_days);
			progressText = (TextView) view.findViewById(R.id.tv_progress);
			progressBar = (NumberProgressBar)view.findViewById(R.id.npb_progress);
			fundedAmtText = (TextView) view.findViewById(R.id.tv_funded_amt);
			supportNumText = (TextView) view.findViewById(R.id.tv_support_num);
		}
	}
	
}
