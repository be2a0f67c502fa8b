/*
 * Shows a paged list of crowdfunding projects fetched from the server, under a carousel header and
 * a type filter. The type filter appears three times: as a floating bar in selectLL, as a copy
 * inside the second list header, and as extra choices in a popup. All three share typeCheckedId,
 * moreCheckedId and mType. Picking a type in any of them syncs the others, resets the page and
 * queries again. Pulling down reloads page one, pulling up asks for the next page, and a local
 * SUPPORT broadcast also reloads page one.
 */
package com.p2p.jed.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.FundAdapter;
import com.p2p.jed.model.Carousel;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.model.Enums;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.CarouselsRes;
import com.p2p.jed.net.model.CrowdFundingsRes;
import com.p2p.jed.ui.FundApplyActivity;
import com.p2p.jed.ui.FundDetailActivity;
import com.p2p.jed.ui.RecommendWebViewActivity;
import com.p2p.jed.util.ToolUtils;
import com.p2p.jed.widget.AutoScrollViewPager;
import com.p2p.jed.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrowdfundingFragment2 extends Fragment implements View.OnClickListener{
	private static final String TAG = CrowdfundingFragment2.class
			.getSimpleName();

	/**
	 * First page number; when currentPage equals it, a response replaces the list instead of being
	 * appended to it.
	 */
	private static final int START_PAGE = 1;
	private int currentPage = START_PAGE;
	private PullToRefreshListView fundPLV;
	private FundAdapter mAdapter;
	private List<CrowdFunding> mList;

	private AutoScrollViewPager mAutoScrollViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private CrowdfundingPagerAdapter mPagerAdapter;
	private ImageView moreTypeIV;
	private ImageView headMoreTypeIV;

	private PopupWindow mPopupWindow;
	private LinearLayout selectLL;
	private RadioGroup typeRG;
	private RadioGroup headTypeRG;
	private RadioGroup moreRG;
	private View popupView;
	
	/**
	 * firstVisibleItem from the previous scroll callback, kept so the scroll listener can tell the
	 * scroll direction.
	 */
	private int mFirstVisibleItem = 0;
	
	/**
	 * Id of the button checked in both the floating and header type groups, or 0 while a popup
	 * type is chosen.
	 */
	private int typeCheckedId = R.id.rb_type_all;
	/**
	 * Id of the checked popup option, or 0 when none is chosen.
	 */
	private int moreCheckedId = 0;

	/**
	 * Null means all types; queryCrowdfundings then sends an empty type.
	 */
	private Enums.CrowdfundingType mType;

	/**
	 * Registered in onActivityCreated and unregistered in onDestroy; it reloads the first page
	 * without a progress dialog.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Const.ACTION.SUPPORT)) {
				currentPage = START_PAGE;
				queryCrowdfundings(false);
			}

		}
	};

	/**
	 * Passed by reference to the pager adapter, so getCarousels fills the pager by appending here.
	 */
	private List<Carousel> carouselList = new ArrayList<Carousel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crowdfunding2, null);

		selectLL = (LinearLayout) view.findViewById(R.id.ll_select);

		fundPLV = (PullToRefreshListView) view
				.findViewById(R.id.plv_crowdfunding);
		ListView listView = fundPLV.getRefreshableView();
		mList = new ArrayList<CrowdFunding>();
		mAdapter = new FundAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);

		// BOTH turns on pull-down refresh and pull-up load-more together.
		fundPLV.setMode(PullToRefreshBase.Mode.BOTH);
		fundPLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				queryCrowdfundings(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request; the error listener lowers it again if the
				// request fails.
				currentPage++;
				queryCrowdfundings(false);
			}
		});

		View headerView = inflater.inflate(
				R.layout.fragment_crowdfunding2_header_view, null);
		View headerView2 = inflater.inflate(
				R.layout.fragment_crowdfunding2_header_view_2, null);

		initCarousels(headerView);

		headMoreTypeIV = (ImageView) headerView2.findViewById(R.id.iv_more_type);
		headMoreTypeIV.setOnClickListener(this);
		
		moreTypeIV = (ImageView) selectLL.findViewById(R.id.iv_more_type);
		moreTypeIV.setOnClickListener(this);
		
		typeRG = (RadioGroup) selectLL.findViewById(R.id.rg_type);
		
		// With two headers, list positions 0 and 1 are headers and the first project sits at
		// position 2.
		listView.addHeaderView(headerView);
		listView.addHeaderView(headerView2);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			// Toggles the floating type bar when scrolling across the second header
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 2 is the first row after both headers. Scrolling down from 1 to 2 shows
				// the floating bar (1 < 2), and scrolling up from 2 to 1 hides it (2 > 1).
				if(firstVisibleItem == 2 || mFirstVisibleItem == 2){
					if(mFirstVisibleItem > firstVisibleItem){
						selectLL.setVisibility(View.GONE);
					}else{
						selectLL.setVisibility(View.VISIBLE);
					}
				}
				mFirstVisibleItem = firstVisibleItem;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CrowdFunding fund = (CrowdFunding) parent
						.getItemAtPosition(position);
				// Header rows added without data return null here, so taps on the carousel or the
				// type header are ignored.
				if (fund == null) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						FundDetailActivity.class);
				intent.putExtra("crowdFundingId", fund.getId() + "");
				startActivity(intent);
			}
		});

		popupView = inflater.inflate(R.layout.popup_window_crowd_funding_type,
				null);
		popupView.findViewById(R.id.iv_dismiss).setOnClickListener(this);
		
		mPopupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// Set together with focusable so that a touch outside the popup can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		headTypeRG = (RadioGroup) headerView2.findViewById(R.id.rg_type);
		moreRG = (RadioGroup) popupView.findViewById(R.id.rg_more);

		typeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// -1 comes from clearCheck. An equal id comes back when the header group's
				// listener mirrors this choice. For example, tapping tech here checks tech in
				// headTypeRG, whose listener then sees typeCheckedId equal to tech and returns, so
				// the query runs only once.
				if (typeCheckedId == checkedId || checkedId == -1) {
					return;
				}
				typeCheckedId = checkedId;
				currentPage = START_PAGE;

				// An unmatched id leaves mType as it was.
				switch (checkedId) {
				case R.id.rb_type_all:
					mType = null;
					break;
				case R.id.rb_type_tech:
					mType = Enums.CrowdfundingType.TECH;
					break;
				case R.id.rb_type_idea:
					mType = Enums.CrowdfundingType.CREATIVE;
					break;
				case R.id.rb_type_life:
					mType = Enums.CrowdfundingType.LIFE;
					break;
				case R.id.rb_type_public_good:
					mType = Enums.CrowdfundingType.COMMON_WEAL;
					break;

				default:
					break;
				}

				// Choosing a main type clears any popup choice, so the same popup option can be
				// picked again later.
				if (moreCheckedId != 0) {
					((RadioButton) popupView.findViewById(moreCheckedId))
							.setChecked(false);
					moreRG.clearCheck();
					moreCheckedId = 0;
				}
				((RadioButton)headTypeRG.findViewById(typeCheckedId)).setChecked(true);
				dismissPopup();
				queryCrowdfundings(true);
			}
		});
		headTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same guard as the floating bar's listener; the mirrored call from that listener
				// stops here.
				if (typeCheckedId == checkedId || checkedId == -1) {
					return;
				}
				typeCheckedId = checkedId;
				currentPage = START_PAGE;
				
				switch (checkedId) {
				case R.id.rb_type_all:
					mType = null;
					break;
				case R.id.rb_type_tech:
					mType = Enums.CrowdfundingType.TECH;
					break;
				case R.id.rb_type_idea:
					mType = Enums.CrowdfundingType.CREATIVE;
					break;
				case R.id.rb_type_life:
					mType = Enums.CrowdfundingType.LIFE;
					break;
				case R.id.rb_type_public_good:
					mType = Enums.CrowdfundingType.COMMON_WEAL;
					break;
					
				default:
					break;
				}
				
				if (moreCheckedId != 0) {
					((RadioButton) popupView.findViewById(moreCheckedId))
							.setChecked(false);
					moreRG.clearCheck();
					moreCheckedId = 0;
				}
				((RadioButton)typeRG.findViewById(typeCheckedId)).setChecked(true);
				dismissPopup();
				queryCrowdfundings(true);
			}
		});

		moreRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Popup choices use their own id field, so they do not clash with the main type
				// ids.
				if (moreCheckedId == checkedId || checkedId == -1) {
					return;
				}
				moreCheckedId = checkedId;
				currentPage = START_PAGE;

				switch (checkedId) {
				case R.id.rb_type_agriculture:
					mType = Enums.CrowdfundingType.AGRICULTURE;
					break;
				case R.id.rb_type_art:
					mType = Enums.CrowdfundingType.ART;
					break;
				case R.id.rb_type_dream:
					mType = Enums.CrowdfundingType.DREAMS;
					break;
				case R.id.rb_type_other:
					mType = Enums.CrowdfundingType.OTHERS;
					break;
				default:
					break;
				}

				// Unchecks the main type in both groups. The clearCheck calls reach the type
				// listeners with -1, which they ignore. Setting typeCheckedId to 0 lets the same
				// main type be picked again later.
				if (typeCheckedId != 0) {
					((RadioButton) getView().findViewById(typeCheckedId))
							.setChecked(false);
					((RadioButton) selectLL.findViewById(typeCheckedId))
					.setChecked(false);
					typeRG.clearCheck();
					headTypeRG.clearCheck();
					typeCheckedId = 0;
				}
				dismissPopup();
				queryCrowdfundings(true);
			}
		});
		popupView.findViewById(R.id.rb_apply).setOnClickListener(this);
		
		return view;
	}

	/**
	 * Binds the carousel pager and its page indicator to carouselList; the pager starts empty
	 * until getCarousels fills it.
	 */
	private void initCarousels(View view) {
		mAutoScrollViewPager = (AutoScrollViewPager) view
				.findViewById(R.id.asvp_crowdfunding);
		mCirclePageIndicator = (CirclePageIndicator) view
				.findViewById(R.id.cpi_crowdfunding);
		mPagerAdapter = new CrowdfundingPagerAdapter(carouselList);
		mAutoScrollViewPager.setAdapter(mPagerAdapter);
		mCirclePageIndicator.setViewPager(mAutoScrollViewPager);
		mCirclePageIndicator.setSnap(true);

		mAutoScrollViewPager.setOffscreenPageLimit(5);
		mAutoScrollViewPager.setStopScrollWhenTouch(false);
		mAutoScrollViewPager.setScrollDurationFactor(1.5);
		mAutoScrollViewPager.setBorderAnimation(false);
		// 4000 ms between automatic page turns, the same value passed to startAutoScroll in
		// onResume.
		mAutoScrollViewPager.setInterval(4000);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both requests need getActivity(), so they start here rather than in onCreateView.
		getCarousels();
		queryCrowdfundings(true);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Const.ACTION.SUPPORT);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		dismissPopup();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll runs only while the fragment is resumed; onPause stops it.
		mAutoScrollViewPager.startAutoScroll(4000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAutoScrollViewPager.stopAutoScroll();
	}

	/**
	 * Appends to carouselList without clearing it, so it runs only once, from onActivityCreated.
	 */
	private void getCarousels() {
		VolleyUtils.post(getActivity(), Const.URL.GET_CAROUSELS, null,
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr=" + resStr);
						CarouselsRes res = new Gson().fromJson(resStr,
								CarouselsRes.class);
						if (res.isSuccess()) {
							List<Carousel> tempList = res.getList();
							if (tempList != null) {
								carouselList.addAll(tempList);
								mPagerAdapter.notifyDataSetChanged();
							}
						}
					}
				}, null);
	}

	/**
	 * Posts form parameters for the current page and type; type is an empty string when mType is
	 * null.
	 */
	private void queryCrowdfundings(boolean showProgress) {
		Map<String, String> params = new HashMap<String, String>();
		String type = "";
		if(mType != null){
			type = mType.name();
		}
		
		
		params.put("type", type);
		params.put("amt", "");
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		VolleyUtils.post(getActivity(), Const.URL.QUERY_CROWDFUNDINGS,
				params, new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						// Ends the pull indicator whichever direction started this request.
						fundPLV.onRefreshComplete();
						CrowdFundingsRes res = new Gson().fromJson(resStr,
								CrowdFundingsRes.class);
						// Page one replaces the list, and later pages are added to the end of it.
						if (currentPage == START_PAGE) {
							mList.clear();
						}
						mList.addAll(res.getCrowdFundings());
						mAdapter.notifyDataSetChanged();
					}
				}, new VolleyUtils.DefaultErrorListener() {
					@Override
					public void process(VolleyError ve) {
						fundPLV.onRefreshComplete();
						// Undoes the increment from a failed pull-up. For example, a failed load
						// of page 3 sets currentPage back to 2, so the next pull asks for page 3
						// again.
						if (currentPage > START_PAGE) {
							currentPage--;
						}
					}
				}, showProgress);
	}

	/**
	 * Holds the fragment's carouselList itself, so getCount follows whatever getCarousels adds.
	 */
	private class CrowdfundingPagerAdapter extends PagerAdapter {
		private List<Carousel> mList;

		public CrowdfundingPagerAdapter(List<Carousel> carouselList) {
			mList = carouselList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is enough
			// here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Carousel carousel = mList.get(position);
			final Context ctx = container.getContext();
			ImageView imageView = new ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The image loads asynchronously into the view; a tap opens the carousel's jump URL in
			// a web view.
			ImageLoader.getInstance().displayImage(carousel.getUrl(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx,
							RecommendWebViewActivity.class);
					intent.putExtra("title", "推荐");
					intent.putExtra("url", carousel.getJumpurl());
					ctx.startActivity(intent);

				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem added and returned.
			container.removeView((View) object);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both more-type icons share this id, so a tap on either opens the popup.
		case R.id.iv_more_type:
			showMoreType();
			break;
		case R.id.iv_dismiss:
			dismissPopup();
			break;
		case R.id.rb_apply:
			dismissPopup();
			Intent intent = new Intent(getActivity(), FundApplyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Anchors the popup under whichever more-type icon is on screen: the floating bar's icon when
	 * that bar is visible, otherwise the header's icon. The -30dp offset pulls the popup up over
	 * the anchor.
	 */
	private void showMoreType() {
		if (selectLL.getVisibility() == View.VISIBLE) {
			mPopupWindow.showAsDropDown(moreTypeIV, 0,
					-(int) ToolUtils.dp2px(30));
		} else {
			mPopupWindow.showAsDropDown(headMoreTypeIV, 0,
					-(int) ToolUtils.dp2px(30));
		}

	}

	/**
	 * Does nothing if the popup was never created or is not showing, so it can be called from
	 * onDestroy and from every type change.
	 */
	public void dismissPopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

}
