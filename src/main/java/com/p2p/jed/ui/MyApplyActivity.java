/*
 * Shows the user's applications as two swipeable pages, loan applications and crowdfunding
 * applications, under a tab strip and a top bar whose left label goes back. onCreate builds the
 * fragment list, wraps it in a pager adapter, binds the pager to the tab strip and then adds one
 * inflated tab per title in mTabs.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.ui.fragment.BorrowApplyFragment;
import com.p2p.jed.ui.fragment.FundApplyFragment;
import com.p2p.jed.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的申请页面
 */
public class MyApplyActivity extends FragmentActivity{
	
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	private List<Fragment> fragments;
	/**
	 * Titles are matched to pages by index, so this order must follow the order in which fragments
	 * are added below: index 0 labels BorrowApplyFragment and index 1 labels FundApplyFragment.
	 */
	private String[] mTabs = {"借款", "众筹"};
	private FragmentStatePagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apply);
		initTopBar();
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts_apply);
		mViewPager = (ViewPager) findViewById(R.id.vp_apply);
		
		fragments = new ArrayList<>();
		fragments.add(new BorrowApplyFragment());
		fragments.add(new FundApplyFragment());

		// getCount follows fragments.size(), which is 2 here, and getItem hands back the instances
		// built above rather than creating new ones.
		mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		mTabStrip.setViewPager(mViewPager);

		initTabStrip();
	}
	
	private void initTabStrip() {
		for (String text : mTabs) {
			// With a null root, the layout_ attributes on the root view of tab_indicator are not
			// applied when it is inflated.
			View tabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
			((TextView) tabView.findViewById(R.id.tab_title)).setText(text);
			mTabStrip.addTab(tabView);
		}
	}
	
	private void initTopBar() {
		TextView leftTV = (TextView) findViewById(R.id.tv_left);
		TextView centerTV = (TextView) findViewById(R.id.tv_center);
		
		leftTV.setText("返回");
		leftTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		centerTV.setText("申请查询");
	}
}
