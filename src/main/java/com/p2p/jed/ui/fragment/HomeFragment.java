/*
 * Builds the home screen: an auto-scrolling banner of carousel images above a content area that
 * switches between the finance list and the crowdfunding list. onActivityCreated creates both
 * child fragments, adds only the finance one, and requests the carousel items. Those items are
 * appended to carouselList and shown through MyPagerAdapter, and each image opens a web view of
 * its jump URL. onClick hides one child and shows the other, adding the target first if it is not
 * attached yet. Auto-scroll runs only between onResume and onPause.
 */
package com.p2p.jed.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.model.Carousel;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.CarouselsRes;
import com.p2p.jed.ui.RecommendWebViewActivity;
import com.p2p.jed.widget.AutoScrollViewPager;
import com.p2p.jed.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnClickListener {

	private static final String TAG = HomeFragment.class.getSimpleName();
	
	private AutoScrollViewPager mAutoScrollViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	/**
	 * Both are created in onActivityCreated; fundFragment is added to fl_content only when its
	 * button is first pressed.
	 */
	private HomeFinanceFragment financeFragment;
	private HomeFundFragment fundFragment;
	/**
	 * Shared with mPagerAdapter by reference, so getCarousels appends here and then notifies the
	 * adapter.
	 */
	private List<Carousel> carouselList = new ArrayList<Carousel>();
	private MyPagerAdapter mPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		mAutoScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.auto_scroll_view_pager_home);
		mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_page_indicator_home);
		mPagerAdapter = new MyPagerAdapter(carouselList);
		mAutoScrollViewPager.setAdapter(mPagerAdapter);
		// The indicator is bound after the adapter is set, so its page dots follow the adapter's
		// count.
		mCirclePageIndicator.setViewPager(mAutoScrollViewPager);
		mCirclePageIndicator.setSnap(true);
		// Keeps up to 5 banner pages on each side of the current one alive, so pages already built
		// are not recreated while scrolling.
		mAutoScrollViewPager.setOffscreenPageLimit(5);
		mAutoScrollViewPager.setStopScrollWhenTouch(false);
		mAutoScrollViewPager.setScrollDurationFactor(1.5);
		mAutoScrollViewPager.setBorderAnimation(false);
		mAutoScrollViewPager.setInterval(4000L);
		view.findViewById(R.id.rb_home_finance).setOnClickListener(this);
		view.findViewById(R.id.rb_home_crowdfunding).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		financeFragment = new HomeFinanceFragment();
		fundFragment = new HomeFundFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// When the fragment is recreated, the child manager restores the old children. They are
		// removed in this same transaction, so only the new financeFragment occupies fl_content
		// and the fields point at the attached instances. getFragments can hold null slots, hence
		// the null check.
		if (savedInstanceState != null) {
			// 移除恢复的子Fragment，再添加新的
			for (Fragment f : getChildFragmentManager().getFragments()) {
				if (f != null) ft.remove(f);
			}
		}
		// commitAllowingStateLoss lets the commit run even after state has been saved; the change
		// is then lost if the activity is later restored from that saved state.
		ft.add(R.id.fl_content, financeFragment)
				.show(financeFragment)
				.commitAllowingStateLoss();
		getCarousels();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scrolling starts on each resume and stops on each pause, so the banner does not advance
		// while the screen is in the background.
		mAutoScrollViewPager.startAutoScroll(4000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAutoScrollViewPager.stopAutoScroll();
	}

	@Override
	public void onClick(View v) {
		// A transaction is opened on every click but committed only when the target child is not
		// visible; otherwise it is dropped uncommitted.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.rb_home_finance:
			if(financeFragment == null) {
				financeFragment = new HomeFinanceFragment();
			}
			if(!financeFragment.isVisible()) {
				// The isAdded check stops the same fragment from being added twice, which
				// FragmentManager rejects with an exception.
				if (!financeFragment.isAdded()) {
					ft.add(R.id.fl_content, financeFragment);
				} 
				ft.hide(fundFragment).show(financeFragment).commitAllowingStateLoss();
			}			
			break;
		case R.id.rb_home_crowdfunding:
			if(fundFragment == null) {
				fundFragment = new HomeFundFragment();
			}
			if(!fundFragment.isVisible()) {
				if (!fundFragment.isAdded()) {
					ft.add(R.id.fl_content, fundFragment);
				}
				ft.hide(financeFragment).show(fundFragment).commitAllowingStateLoss();
			}			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one ImageView per carousel item on request and caches nothing; views live only from
	 * instantiateItem until destroyItem.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private List<Carousel> mList;
		
		public MyPagerAdapter(List<Carousel> carouselList) {
			mList = carouselList;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so a reference comparison
			// is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			// Reads the shared list directly, so new items are counted once notifyDataSetChanged
			// is called.
			return mList.size();
		}
		
		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			final Carousel carousel = mList.get(position);
			final Context ctx = container.getContext();
			ImageView view = new ImageView(ctx);
			view.setScaleType(ScaleType.CENTER_CROP);
			// The shared ImageLoader fills the view; the view is added and returned right away,
			// before the image arrives.
			ImageLoader.getInstance().displayImage(carousel.getUrl(), view);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Launches from the container's context with a fixed title and this item's
					// jump URL.
					Intent intent = new Intent(ctx, RecommendWebViewActivity.class);
					intent.putExtra("title", "推荐");
					intent.putExtra("url", carousel.getJumpurl());
					ctx.startActivity(intent);
				}
			});
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
	}
	
	private void getCarousels() {
		// No request parameters are sent; returned items are appended, so each call adds to any
		// items already in the banner.
		VolleyUtils.post(getActivity(), Const.URL.GET_CAROUSELS, null, new ProgressListener() {
			
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				CarouselsRes res = new Gson().fromJson(resStr, CarouselsRes.class);
				// An unsuccessful response or a missing list leaves the banner unchanged and shows
				// no message.
				if(res.isSuccess()) {
					List<Carousel> tempList = res.getList();
					if(tempList != null) {
						carouselList.addAll(tempList);
						mPagerAdapter.notifyDataSetChanged();
					}
				}				
			}
		}, null);
	}
}
