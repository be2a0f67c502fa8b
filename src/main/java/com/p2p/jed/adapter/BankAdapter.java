/*
 * Fills one row per Bank: the icon is looked up by a resource name built from the bank code, the
 * name is set as text, and only the row at position selectedItem shows its check mark.
 * selectedItem is fixed at construction and this class has no setter for it.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.Bank;
import com.p2p.jed.util.ToolUtils;

import java.util.List;

/**
 * 银行列表：图标、名称，已选中的一行打勾（selectedItem 为 -1 时无）。列表按引用保存，
 * 调用方追加数据后 notifyDataSetChanged 即可。
 */
public class BankAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bank> mList;
	/**
	 * Position of the checked row, compared with each row's position, so any value outside
	 * 0..size-1 checks no row.
	 */
	private int selectedItem;

	public BankAdapter(Context context, List<Bank> bankList, int selectedItem) {
		this.mContext = context;
		this.mList = bankList;
		this.selectedItem = selectedItem;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_bank, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bank bank = mList.get(position);
		// For code "ICBC" the name becomes bank_icon_icbc; the code must not be null, since
		// toLowerCase is called on it directly.
		holder.bankIconIV.setImageResource(
				ToolUtils.getDrawableIdByName("bank_icon_" + bank.getBankCode().toLowerCase()));
		holder.bankNameTV.setText(bank.getBankName());
		// INVISIBLE rather than GONE keeps the mark's space, so checked and unchecked rows lay out
		// alike.
		holder.checkedTV.setVisibility(position == selectedItem ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		ImageView bankIconIV;
		TextView bankNameTV;
		TextView checkedTV;

		public ViewHolder(View view) {
			bankIconIV = (ImageView) view.findViewById(R.id.iv_bank_icon);
			bankNameTV = (TextView) view.findViewById(R.id.tv_bank_name);
			checkedTV = (TextView) view.findViewById(R.id.tv_checked);
		}
	}
}
