/*
 * Binds FundApply items to rows of project name, status, amount, duration in days and creation
 * date. The status must be non-null, since its getDesc is called without a check. The list is kept
 * by reference, so the caller's changes show after notifyDataSetChanged, and positions are used as
 * item ids.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.FundApply;

import java.util.List;

/**
 * 我的众筹申请列表
 */
public class MyFundApplyAdapter extends BaseAdapter {

    private Context mContext;

    private List<FundApply> mList;

    public MyFundApplyAdapter(Context context, List<FundApply> list) {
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
            // A null parent means the XML layout parameters of the row root are dropped, unlike
            // the adapters that pass parent with attachToRoot false.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_my_fund_apply, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FundApply fundApply = mList.get(position);
        holder.nameTV.setText(fundApply.getCrowdfundingName());
        holder.statusTV.setText(fundApply.getStatus().getDesc());
        holder.amtTV.setText(fundApply.getCrowdfundingAmt());
        // A duration of 30 shows as 30天.
        holder.dayTV.setText(fundApply.getCrowdfundingDays() + "天");
        holder.dateTV.setText(fundApply.getCreatedOn());

        return convertView;
    }

    /**
     * Holds the five text views found once when a row is inflated.
     */
    static class ViewHolder {
        TextView nameTV;
        TextView statusTV;
        TextView amtTV;
        TextView dayTV;
        TextView dateTV;

        public ViewHolder(View view) {
            nameTV = (TextView) view.findViewById(R.id.tv_name);
            statusTV = (TextView) view.findViewById(R.id.tv_status);
            amtTV = (TextView) view.findViewById(R.id.tv_amt);
            dayTV = (TextView) view.findViewById(R.id.tv_day);
            dateTV = (TextView) view.findViewById(R.id.tv_date);
        }
    }

}
