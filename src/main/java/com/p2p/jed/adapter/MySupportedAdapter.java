/*
 * Shows support records held as string maps in list_view_item_my_support rows, reusing rows
 * through a ViewHolder tag. Each row reads fixed keys: fundPicUrl, fundName, supportDate,
 * supportAmt, progress, expressNo and expressCompany.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.R;
import com.p2p.jed.util.StringUtils;

import java.util.List;
import java.util.Map;

public class MySupportedAdapter extends BaseAdapter {
	
	private Context mContext;
	
	/**
	 * Each map is one record; a missing key yields null from Map.get, which setText shows as empty
	 * text.
	 */
	private List<Map<String, String>> mList;
	
	public MySupportedAdapter(Context context, List<Map<String, String>> list){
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_my_support, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = mList.get(position);
		String fundPicUrl = map.get("fundPicUrl");
		// With an empty or null URL the drawable is cleared, so a recycled row does not keep the
		// previous record's picture.
		if (!TextUtils.isEmpty(fundPicUrl)) {
			ImageLoader.getInstance().displayImage(map.get("fundPicUrl"), holder.fundIV);
		} else {
			holder.fundIV.setImageDrawable(null);
		}
		
		holder.fundNameTV.setText(map.get("fundName"));
		holder.dateTV.setText(map.get("supportDate"));
		holder.supportAmtTV.setText(map.get("supportAmt"));
		holder.progressTV.setText(StringUtils.getIntStr(map.get("progress")) + "%");
		String expressNo = map.get("expressNo");
		// Without a tracking number the cell shows "无"; otherwise number and carrier are joined,
		// e.g. expressNo "12345" and expressCompany "ABC" give "12345(ABC)", and a missing company
		// appears as "null" inside the brackets.
		if (TextUtils.isEmpty(expressNo)) {
			holder.expressTV.setText("无");
		} else {
			holder.expressTV.setText(map.get("expressNo") + "(" + map.get("expressCompany") + ")");
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView fundNameTV;
		TextView dateTV;
		ImageView fundIV;
		TextView supportAmtTV;
		TextView progressTV;
		TextView expressTV;
		
		public ViewHolder(View view){
			fundNameTV = (TextView) view.findViewById(R.id.tv_fund_name);
			dateTV = (TextView) view.findViewById(R.id.tv_date);
			fundIV = (ImageView) view.findViewById(R.id.iv_fund);
			supportAmtTV = (TextView) view.findViewById(R.id.tv_support_amt);
			progressTV = (TextView) view.findViewById(R.id.tv_progress);
			expressTV = (TextView) view.findViewById(R.id.tv_express);
		}
	}
	
}
