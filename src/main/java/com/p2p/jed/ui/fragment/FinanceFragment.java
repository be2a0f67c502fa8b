/*
 * Hosts two pages, a project list and a borrow application, in a ViewPager under a sliding tab
 * strip with one custom tab per title. mTabs supplies the page count and the tab titles, and the
 * fragments list supplies the pages in the same order.
 */
package com.p2p.jed.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.jed.R;
import com.p2p.jed.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 理财
 * 
 */
public class FinanceFragment extends Fragment {

	private static final String TAG = FinanceFragment.class.getSimpleName();

	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	/**
	 * Must stay in the same order and size as mTabs, since getCount uses mTabs.length and getItem
	 * indexes this list.
	 */
	private List<Fragment> fragments;

	private FragmentStatePagerAdapter mPagerAdapter;
	private String[] mTabs = { "理财列表", "借款申请" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView...");
		View view = inflater.inflate(R.layout.fragment_finance, null);

		mTabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.pager_sliding_tab_strip);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		fragments = new ArrayList<Fragment>();

		fragments.add(new ProjectFragment());
		fragments.add(new BorrowFragment());

		// Uses the child fragment manager because the pages are nested inside this fragment.
		mPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		mTabStrip.setViewPager(mViewPager);
		initTabStrip();

		return view;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Inflates one tab view per title, in mTabs order, after the strip has been bound to the
	 * pager.
	 */
	private void initTabStrip(){
		for (String title : mTabs) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, null);
			((TextView)view.findViewById(R.id.tab_title)).setText(title);
			mTabStrip.addTab(view);
		}
	}

}
