/*
 * Shows each RedPacket in a row with its type text, the amount still left after a ￥ sign, and the
 * expiry date after 有效期至. getItem returns the RedPacket at that position, so a click handler can
 * cast it back to read the packet's id and type.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.RedPacket;

import java.util.List;

/**
 * One row per red packet: its type, the amount left and the date it expires. Used by the red
 * packet list and by the packet choice dialogs of bidding and buying.
 */
public class RedPacketAdapter extends BaseAdapter {
	private Context mContext;
	private List<RedPacket> mList;

	public RedPacketAdapter(Context context, List<RedPacket> list) {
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
		if (convertView == null) {
			// Inflated against parent without attaching, so the layout parameters in the row's XML
			// are kept.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_red_packet, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RedPacket packet = mList.get(position);
		holder.typeTV.setText(packet.getType());
		// A currAmount of "50.00" shows as ￥50.00; the text is shown without any number
		// formatting.
		holder.amtTV.setText("￥" + packet.getCurrAmount());
		holder.endTimeTV.setText("有效期至 " + packet.getEndTime());
		return convertView;
	}

	static class ViewHolder {
		TextView typeTV;
		TextView amtTV;
		TextView endTimeTV;

		public ViewHolder(View view) {
			typeTV = (TextView) view.findViewById(R.id.tv_type);
			amtTV = (TextView) view.findViewById(R.id.tv_amt);
			endTimeTV = (TextView) view.findViewById(R.id.tv_end_time);
		}
	}
}
