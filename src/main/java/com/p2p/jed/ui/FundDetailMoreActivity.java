/*
 * Shows a project's extra product descriptions. The id passed in the intent is posted to the
 * server, and each product in a successful, non-empty reply adds an HTML-rendered text followed by
 * its image to a vertical container, in reply order. The empty-state view is hidden only when at
 * least one product came back.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.model.CrowdfundingProduct;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.FundMoreRes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundDetailMoreActivity extends BaseActivity {

	private static final String TAG = FundDetailMoreActivity.class.getSimpleName();

	private LinearLayout moreLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fund_detail_more);
		initTopBar("返回", "众筹详情");
		// Read with the lowercase-f key that FundDetailActivity writes.
		String crowdfundingId = getIntent().getStringExtra("crowdfundingId");

		moreLL = (LinearLayout) findViewById(R.id.ll_more);

		getCrowdfundingMore(crowdfundingId);
	}

	private void getCrowdfundingMore(String crowdfundingId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("crowdFundingId", crowdfundingId);
		VolleyUtils.post(this, Const.URL.GET_CROWDFUNDING_MORE, params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				FundMoreRes res = new Gson().fromJson(resStr, FundMoreRes.class);
				if (res.isSuccess()) {
					List<CrowdfundingProduct> tempList = res.getProductList();
					// A failed reply or an empty or missing list leaves the empty-state view
					// showing and adds nothing.
					if (tempList != null && !tempList.isEmpty()) {
						findViewById(R.id.tv_empty).setVisibility(View.GONE);
						addContent(tempList);
					}
				}
			}
		}, null);
	}

	/**
	 * Appends to moreLL without clearing it, so each call adds its products after any rows already
	 * present.
	 */
	private void addContent(List<CrowdfundingProduct> pList) {
		for (CrowdfundingProduct product : pList) {
			Log.d(TAG, "addImageView...");

			TextView textView = new TextView(this);
			// The description is treated as HTML, so markup in it is rendered rather than shown as
			// text.
			textView.setText(Html.fromHtml(product.getProductDesc()));
			textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			moreLL.addView(textView);

			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// CENTER_INSIDE shrinks a large picture to fit while keeping its aspect ratio and
			// never enlarges a small one.
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			// The image loads asynchronously, so each view is added right away and fills in when
			// the picture arrives.
			ImageLoader.getInstance().displayImage(product.getProductPicUrl(), imageView);
			moreLL.addView(imageView);
		}
	}
}
