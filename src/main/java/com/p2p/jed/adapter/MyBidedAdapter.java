/*
 * Binds a list of Investing records to list_view_my_bided rows, reusing rows through a ViewHolder
 * kept as the view tag. For each row it writes the project number, status, pay status, name and
 * amount. It picks the text and background styling by matching the status text against four fixed
 * strings, and logs the status and pay status along the way.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.model.Investing;

import java.util.List;

public class MyBidedAdapter extends BaseAdapter{

    private Context mContext;

    private List<Investing> mList;

    /**
     * Stores the list by reference; the adapter reads it on every getCount and getView call.
     */
    public MyBidedAdapter(Context context, List<Investing> list){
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
        if (convertView == null){
            // Inflated with a null parent, so the row is created detached and the holder is
            // attached as its tag for later reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_my_bided, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Investing investing = mList.get(position);
        holder.noTV.setText(investing.getProjectNo());
        String status = investing.getStatus();
        holder.statusTV.setText(status);
        // Debug logging under the tag "tag" runs on every bind, recycled rows included.
        Log.d("tag", "status = " + status);
        Log.d("tag", "payStatus = " + investing.getPayStatus());
        
        // Status is compared by exact string match with the literal first, so a null status falls
        // through every branch without throwing. The first three statuses share orange amount,
        // title and sign text and differ only in the status badge; the failed status greys those
        // three out.
        if ("投资加入中".equals(status)) {
			//蓝色背景
        	holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.blue_0d7aff));
        	holder.statusTV.setBackgroundResource(R.drawable.text_view_background_stroke_blue);
        	
        	holder.amtTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.titleTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.signTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
		} else if ("正在返息".equals(status)) {
			//绿色背景
        	holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.green_64c623));
        	holder.statusTV.setBackgroundResource(R.drawable.text_view_background_stroke_green);
        	
        	holder.amtTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.titleTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.signTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
		} else if ("完成".equals(status)) {
			//橙色背景
        	holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.statusTV.setBackgroundResource(R.drawable.text_view_background_stroke_orange);
        	
        	holder.amtTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.titleTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
        	holder.signTV.setTextColor(mContext.getResources().getColor(R.color.orange_fb813e));
		} else if ("投资失败".equals(status)) {
			//红色背景
        	holder.statusTV.setTextColor(mContext.getResources().getColor(R.color.red_c92504));
        	holder.statusTV.setBackgroundResource(R.drawable.text_view_background_stroke_red);
        	
        	holder.amtTV.setTextColor(mContext.getResources().getColor(R.color.gray_92));
        	holder.titleTV.setTextColor(mContext.getResources().getColor(R.color.gray_92));
        	holder.signTV.setTextColor(mContext.getResources().getColor(R.color.gray_92));
		}
        
        // Any status outside the four matches sets no colors, so the row keeps the styling of
        // whatever item last used this recycled view, or the layout defaults on a fresh one. The
        // text fields below are written for every row regardless of status.
        holder.payStatusTV.setText(investing.getPayStatus());
        holder.nameTV.setText(investing.getInvestName());
        holder.amtTV.setText(investing.getInvestAmount());

        return convertView;
    }

    /**
     * Caches the seven child views of one row, so findViewById runs once per inflation rather than
     * on every bind.
     */
    static class ViewHolder {
        TextView noTV;
        TextView statusTV;
        TextView nameTV;
        TextView amtTV;
        TextView titleTV;
        TextView signTV;
        TextView payStatusTV;

        public ViewHolder(View view){
            noTV = (TextView) view.findViewById(R.id.tv_no);
            statusTV = (TextView) view.findViewById(R.id.tv_status);
            nameTV = (TextView) view.findViewById(R.id.tv_name);
            amtTV = (TextView) view.findViewById(R.id.tv_amt);
            titleTV = (TextView)view.findViewById(R.id.tv_title);
            signTV = (TextView)view.findViewById(R.id.tv_sign);
            payStatusTV = (TextView)view.findViewById(R.id.tv_pay_status);
        }
    }

}
