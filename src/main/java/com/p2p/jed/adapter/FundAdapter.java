/*
 * Another CrowdFunding list adapter, this one for list_item_fund rows. It reuses rows through a
 * ViewHolder kept in the view's tag and starts an asynchronous image load for each row, writing
 * the bitmap only if the row still expects that URL. It then fills in the name, supporter count,
 * days left, amount and progress, and picks a shorter supporter label on narrow screens.
 */
package com.p2p.jed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.p2p.jed.R;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.util.ToolUtils;
import com.p2p.jed.widget.NumberProgressBar;

import java.util.List;

public class FundAdapter extends BaseAdapter {
    private static final String TAG = FundAdapter.class.getSimpleName();
    private Context mContext;
    private List<CrowdFunding> mList;

    public FundAdapter(Context context, List<CrowdFunding> list) {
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
            // Inflated with a null parent, so the layout_ attributes on the row's root element are
            // not resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fund, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CrowdFunding crowdFunding = mList.get(position);
        String url = crowdFunding.getCrowdfundingPicSmall();
        // Tagging the ImageView with the requested URL and clearing its drawable first means a
        // recycled row shows nothing until its own image arrives, instead of the previous item's
        // picture.
        holder.fundIV.setTag(url);
        holder.fundIV.setImageDrawable(null);
        
        // loadImage is given no target view, so the bitmap is applied by hand in
        // onLoadingComplete; failed or cancelled loads leave the image cleared.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// only show the bitmap if the view has not been recycled for another item
				if (imageUri.equals(holder.fundIV.getTag())) {
					holder.fundIV.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

        
        holder.nameTV.setText(crowdFunding.getCrowdfundingName());
        holder.supportNumTV.setText(crowdFunding.getSupportNum() + "");
        holder.leftTimeTV.setText(crowdFunding.getLeftDays() + "天");
        // The amount is shown exactly as received, with no money formatting.
        holder.supportAmtTV.setText(crowdFunding.getSupportAmt());
        // Progress must parse as an integer; the bar is capped at 100 while the text keeps the raw
        // value, e.g. "120" gives a full bar and "120%".
        int percent = Integer.parseInt(crowdFunding.getProgress());
        if (percent > 100){
        	percent = 100;
        }
        holder.progressNPB.setProgress(percent);
        holder.progressTV.setText(crowdFunding.getProgress() + "%");
        // When ToolUtils.isNarrowWidth reports a narrow width, the shorter label is used.
        if (ToolUtils.isNarrowWidth()) {
            holder.supportNumTitleTV.setText("人数：");
        } else {
            holder.supportNumTitleTV.setText("参与人数：");
        }
        return convertView;
    }


    static class ViewHolder {
        ImageView fundIV;
        TextView nameTV;
        TextView supportNumTitleTV;
        TextView supportNumTV;
        TextView leftTimeTV;
        TextView supportAmtTV;
        NumberProgressBar progressNPB;
        TextView progressTV;

        public ViewHolder(View view) {
            fundIV = (ImageView) view.findViewById(R.id.iv_fund);
            nameTV = (TextView) view.findViewById(R.id.tv_name);
            this.supportNumTitleTV = (TextView) view.findViewById(R.id.tv_support_num_title);
            supportNumTV = (TextView) view.findViewById(R.id.tv_support_num);
            leftTimeTV = (TextView) view.findViewById(R.id.tv_left_time);
            supportAmtTV = (TextView) view.findViewById(R.id.tv_support_amt);
            progressNPB = (NumberProgressBar)view.findViewById(R.id.npb_progress);
            progressTV = (TextView) view.findViewById(R.id.tv_progress);
        }
    }
}
