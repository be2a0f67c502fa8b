/*
 * Feeds a list of transaction records into a list view, one row per record. getView inflates the
 * row layout only when no recycled view is offered. It caches that row's five text views in a
 * ViewHolder stored as the view's tag, then fills them from the record at that position. The
 * adapter keeps a reference to the caller's list rather than a copy, so changes to that list
 * appear after the view is told to refresh.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.Enums;
import com.p2p.jed.model.TransRecord;

import java.util.List;

public class TransRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<TransRecord> mList;

    public TransRecordAdapter(Context context, List<TransRecord> recordList) {
        mContext = context;
        mList = recordList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list yields no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record, if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows already carry a holder in their tag, so the findViewById lookups run once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_trans_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TransRecord transRecord = mList.get(position);
        holder.transIdTV.setText(transRecord.getTransid());
        holder.transTypeTV.setText(transRecord.getOperType().getDesc());
        // Only IN gets a plus sign and green. Every other way, including null, is shown as an
        // outflow, so an amount of 200.00 becomes -200.00 in red.
        if (transRecord.getWay() == Enums.AccountWay.IN) {
            holder.amtTV.setText("+" + transRecord.getAmt());
            holder.amtTV.setTextColor(mContext.getResources().getColor(R.color.green_54b008));
        } else {
            holder.amtTV.setText("-" + transRecord.getAmt());
            holder.amtTV.setTextColor(mContext.getResources().getColor(R.color.red_d43e20));
        }

        holder.transDateTV.setText(transRecord.getTransDate());
        // Renders as label, balance, then unit; a balance of 1500.00 gives 账户余额：1500.00元.
        holder.balanceTV.setText("账户余额：" + transRecord.getAccountBalance() + "元");

        return convertView;
    }

    static class ViewHolder {
        TextView transIdTV;
        TextView transTypeTV;
        TextView amtTV;
        TextView transDateTV;
        TextView balanceTV;

        public ViewHolder(View view) {
            transIdTV = (TextView) view.findViewById(R.id.tv_trans_id);
            transTypeTV = (TextView) view.findViewById(R.id.tv_trans_type);
            amtTV = (TextView) view.findViewById(R.id.tv_amt);
            transDateTV = (TextView) view.findViewById(R.id.tv_trans_date);
            balanceTV = (TextView) view.findViewById(R.id.tv_balance);
        }
    }
}
