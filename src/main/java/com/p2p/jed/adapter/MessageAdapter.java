/*
 * Binds Message items to rows of title, display date and read status, coloring the status red when
 * it reads 未读 and gray otherwise. Because Message has setStatusText, a status changed in place
 * shows on the next notifyDataSetChanged.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.Message;

import java.util.List;

/**
 * 消息列表：标题、日期、已读状态
 */
public class MessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Message> mList;

	public MessageAdapter(Context context, List<Message> list) {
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
		// The three text views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_message, parent, false);
			holder = new ViewHolder();
			holder.titleTV = (TextView) convertView.findViewById(R.id.tv_title);
			holder.dateTV = (TextView) convertView.findViewById(R.id.tv_date);
			holder.statusTV = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = mList.get(position);
		holder.titleTV.setText(message.getTitle());
		holder.dateTV.setText(message.getShowDate());
		// Color is set on every bind along with the text, since a recycled row would otherwise
		// keep the color of the message it showed before.
		holder.statusTV.setText(message.getStatusText());
		// 未读标红
		holder.statusTV.setTextColor(mContext.getResources().getColor(
				"未读".equals(message.getStatusText()) ? R.color.red : R.color.gray_92));
		return convertView;
	}

	static class ViewHolder {
		TextView titleTV;
		TextView dateTV;
		TextView statusTV;
	}
}
