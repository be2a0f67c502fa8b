/*
 * Binds Borrow items to rows showing title, apply status, type name, amount, period and creation
 * date. Values are shown as returned, with only the 个月 suffix added to the period. getApplyStatus
 * must not return null, because its getDesc is called without a check. The list is kept by
 * reference and positions serve as item ids.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.Borrow;

import java.util.List;

/**
 * 我的借款申请列表
 */
public class MyBorrowAdapter extends BaseAdapter {

    private Context mContext;

    private List<Borrow> mList;

    public MyBorrowAdapter(Context context, List<Borrow> list) {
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
            // Inflated with a null parent, so the layout parameters on the row's root in XML are
            // not applied and the list gives the row its default ones.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_my_borrow, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Borrow borrow = mList.get(position);
        holder.titleTV.setText(borrow.getBorrowTitle());
        holder.statusTV.setText(borrow.getApplyStatus().getDesc());
        holder.typeTV.setText(borrow.getBorrowTypeName());
        holder.amtTV.setText(borrow.getBorrowAmt());
        // A period of 6 shows as 6个月.
        holder.periodTV.setText(borrow.getBorrowPeriod() + "个月");
        holder.dateTV.setText(borrow.getCreatedOn());

        return convertView;
    }

    /**
     * Looks the six text views up once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView titleTV;
        TextView statusTV;
        TextView typeTV;
        TextView amtTV;
        TextView periodTV;
        TextView dateTV;

        public ViewHolder(View view) {
            titleTV = (TextView) view.findViewById(R.id.tv_title);
            statusTV = (TextView) view.findViewById(R.id.tv_status);
            typeTV = (TextView) view.findViewById(R.id.tv_type);
            amtTV = (TextView) view.findViewById(R.id.tv_amt);
            periodTV = (TextView) view.findViewById(R.id.tv_period);
            dateTV = (TextView) view.findViewById(R.id.tv_date);
        }
    }

}
