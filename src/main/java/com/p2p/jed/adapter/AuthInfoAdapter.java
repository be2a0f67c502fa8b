/*
 * Binds a list of BorrowAuthRecord to rows that show each record's name and status text. The list
 * is kept by reference, so the caller's changes show after notifyDataSetChanged, and positions
 * double as item ids.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.BorrowAuthRecord;

import java.util.List;

/**
 * One row per auth record of a borrower: its name and its status.
 */
public class AuthInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<BorrowAuthRecord> mList;

	public AuthInfoAdapter(Context context, List<BorrowAuthRecord> list) {
		mContext = context;
		mList = list;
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
		// A row is inflated only when the list has none to recycle; the holder kept in the tag
		// saves the findViewById lookups on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_auth_info, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BorrowAuthRecord record = mList.get(position);
		holder.nameTV.setText(record.getAuthInfoName());
		// A record without a status shows empty text instead of throwing on getDesc.
		holder.statusTV.setText(record.getStatus() == null ? "" : record.getStatus().getDesc());
		return convertView;
	}

	static class ViewHolder {
		TextView nameTV;
		TextView statusTV;

		public ViewHolder(View view) {
			nameTV = (TextView) view.findViewById(R.id.tv_auth_name);
			statusTV = (TextView) view.findViewById(R.id.tv_auth_status);
		}
	}
}
