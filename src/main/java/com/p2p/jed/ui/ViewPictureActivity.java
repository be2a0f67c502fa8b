/*
 * Full-screen picture pager. The URL list and the start index come from the intent. A PagerAdapter
 * builds one ImageView per page on demand and loads it through ImageLoader, and a page-change
 * listener keeps the top bar's counter in step.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;

import java.util.List;

/**
 * 查看图片: pages through the pictures of "urlList", opening at "position".
 */
public class ViewPictureActivity extends BaseActivity {

	private List<String> urlList;
	private TextView centerTV;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_picture);
		// The extra is expected to be a List of URL strings; the cast is unchecked.
		urlList = (List<String>) getIntent().getSerializableExtra("urlList");
		int position = getIntent().getIntExtra("position", 0);
		initTopBar("返回", "");
		centerTV = (TextView) findViewById(R.id.tv_center);

		ViewPager pager = (ViewPager) findViewById(R.id.vp_picture);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urlList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a new ImageView that is added to the container and returned as
				// the page key. isViewFromObject compares that key by identity, and destroyItem
				// removes it.
				ImageView imageView = new ImageView(ViewPictureActivity.this);
				ImageLoader.getInstance().displayImage(urlList.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(position);
		// Called directly because the listener reports only later page changes, e.g. none at all
		// when position is 0.
		showIndex(position);
	}

	/**
	 * Shows a one-based counter, e.g. position 2 of five URLs reads 3/5.
	 */
	private void showIndex(int position) {
		centerTV.setText((position + 1) + "/" + urlList.size());
	}
}
