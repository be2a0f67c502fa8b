/*
 * Shows the user's investments as two pages, financing bids and supported crowdfunding, in a view
 * pager bound to a tab strip. onCreate builds the fragment list and adapter, binds the pager to
 * the strip, then adds one inflated tab per title. This class's own initTopBar sets the two labels
 * and makes the left label report RESULT_OK to the caller before finishing.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.ui.fragment.MyBidedFragment;
import com.p2p.jed.ui.fragment.MySupportedFragment;
import com.p2p.jed.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投资界面
 */
public class MyInvestActivity extends FragmentActivity {
	
	private static final String TAG = MyInvestActivity.class.getSimpleName();
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	/**
	 * The title at index i labels fragments.get(i).
	 */
	private String[] mTabs = { "理财", "众筹" };
	private List<Fragment> fragments;
	private FragmentStatePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invest);
		
		initTopBar("返回", "我的投资");

		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts_invest);
		mViewPager = (ViewPager) findViewById(R.id.vp_invest);

		fragments = new ArrayList<>();
		fragments.add(new MyBidedFragment());
		fragments.add(new MySupportedFragment());

		// getCount uses mTabs.length rather than fragments.size(), so adding a page needs both a
		// title here and a fragment in the list. A title without a matching fragment makes getItem
		// throw IndexOutOfBoundsException when that page is requested.
		mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mTabStrip.setViewPager(mViewPager);

		initTabStrip();
	}

	private void initTabStrip() {
		for (String text : mTabs) {
			View tabView = LayoutInflater.from(this).inflate(
					R.layout.tab_indicator, null);
			((TextView) tabView.findViewById(R.id.tab_title)).setText(text);
			mTabStrip.addTab(tabView);
		}
	}
	
	private void initTopBar(final String left, String center) {
		TextView leftTextView = (TextView) findViewById(R.id.tv_left);
		TextView centerTextView = (TextView) findViewById(R.id.tv_center);
		leftTextView.setText(left);
		centerTextView.setText(center);
		
		leftTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish(), so an activity that started this one for a
				// result receives RESULT_OK when the left label is tapped. The system back key
				// finishes without this setResult call.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
