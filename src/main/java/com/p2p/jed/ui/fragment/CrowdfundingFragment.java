/*
 * Shows a paged list of crowdfunding projects fetched from the server, filtered by one category
 * picked from two radio groups: a main row in the fragment layout and a second set inside a popup.
 * Both groups write the shared mType, reset currentPage and clear the other group's selection, so
 * at most one category button stays checked. Each then closes the popup and calls
 * queryCrowdfundings, whose response fills mList, the list backing the adapter. Dragging the list
 * shows or hides a banner, and tapping a row opens the detail screen for that item.
 */
package com.p2p.jed.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.FundAdapter;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.model.Enums;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.CrowdFundingsRes;
import com.p2p.jed.ui.FundApplyActivity;
import com.p2p.jed.ui.FundDetailActivity;
import com.p2p.jed.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrowdfundingFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = CrowdfundingFragment.class.getSimpleName();

	private static final int START_PAGE = 1;

	private PullToRefreshListView pListView;

	private FundAdapter mAdapter;

	private List<CrowdFunding> mList;

	private int mFirstVisibleItem;

	private RelativeLayout bannerRL;

	private PopupWindow mPopupWindow;

	private ImageView moreTypeIV;
	private RadioGroup typeRG;
	private RadioGroup moreRG;

	/**
	 * Id of the checked main-row button, or 0 when the selection has moved to the popup group; it
	 * starts at the "all" button so that tapping "all" at start-up does not query again.
	 */
	private int typeCheckedId = R.id.rb_type_all;
	/**
	 * Id of the checked popup button, or 0 when none is checked.
	 */
	private int moreCheckedId = 0;

	private View popupView;

	private Enums.CrowdfundingType mType;

	/**
	 * Page sent with each query; START_PAGE makes the response replace the list instead of
	 * appending to it.
	 */
	private int currentPage = START_PAGE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crowdfunding, null);

		bannerRL = (RelativeLayout) view.findViewById(R.id.rl_banner);

		pListView = (PullToRefreshListView) view.findViewById(R.id.plv_crowdfunding);
		ListView listView = pListView.getRefreshableView();
		mList = new ArrayList<CrowdFunding>();
		mAdapter = new FundAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's model object comes from the adapter, and its id is passed to the
				// detail screen as a String extra.
				CrowdFunding fund = (CrowdFunding) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), FundDetailActivity.class);
				intent.putExtra("crowdFundingId", fund.getId() + "");
				startActivity(intent);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
			}
		});

		// Show the banner when dragging down, hide it when dragging up
		listView.setOnTouchListener(new View.OnTouchListener() {

			// Y position in pixels where the current touch began; each move is measured against
			// it.
			private int y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					int delY = (int) (moveY - y);
					// Only drags longer than 100 px count: down at 400 and move to 520 gives delY
					// 120 and shows the banner, while a move to 250 gives -150 and hides it.
					if (Math.abs(delY) > 100) {
						if (delY > 0) {
							bannerRL.setVisibility(View.VISIBLE);
						} else {
							bannerRL.setVisibility(View.GONE);
						}
					}
					break;
				}
				// Returning false lets the list keep handling the touch, so it still scrolls.
				return false;
			}
		});

		moreTypeIV = (ImageView) view.findViewById(R.id.iv_more_type);
		moreTypeIV.setOnClickListener(this);

		popupView = inflater.inflate(R.layout.popup_window_crowd_funding_type, null);
		View dismissIV = popupView.findViewById(R.id.iv_dismiss);
		dismissIV.setOnClickListener(this);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		typeRG = (RadioGroup) view.findViewById(R.id.rg_type);
		moreRG = (RadioGroup) popupView.findViewById(R.id.rg_more);

		typeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The equality test and the -1 test (clearCheck reports -1) stop callbacks raised
				// while a group is being cleared from starting another query.
				if (typeCheckedId != checkedId && checkedId != -1) {
					typeCheckedId = checkedId;
					currentPage = START_PAGE;
					switch (checkedId) {
					case R.id.rb_type_all:
						mType = null;
						break;
					case R.id.rb_type_life:
						mType = Enums.CrowdfundingType.LIFE;
						break;
					case R.id.rb_type_tech:
						mType = Enums.CrowdfundingType.TECH;
						break;
					case R.id.rb_type_idea:
						mType = Enums.CrowdfundingType.CREATIVE;
						break;
					case R.id.rb_type_public_good:
						mType = Enums.CrowdfundingType.COMMON_WEAL;
						break;
					}

					// A popup category was active, so its button is unchecked and moreCheckedId is
					// reset to keep the single-selection rule.
					if (moreCheckedId != 0) {
						RadioButton other = (RadioButton) popupView.findViewById(moreCheckedId);
						other.setChecked(false);
						moreRG.clearCheck();
						moreCheckedId = 0;
					}

					dismissPopup();
					queryCrowdfundings();
				}
			}
		});

		moreRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (moreCheckedId != checkedId && checkedId != -1) {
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
					}

					// The main-row button lives in the fragment layout, not the popup, so it is
					// looked up through getView().
					if (typeCheckedId != 0) {
						View view = getView();
						RadioButton other = (RadioButton) view.findViewById(typeCheckedId);
						other.setChecked(false);
						typeRG.clearCheck();
						typeCheckedId = 0;
					}

					dismissPopup();
					queryCrowdfundings();
				}
			}
		});

		View applyBtn = popupView.findViewById(R.id.rb_apply);
		applyBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs once the activity exists; mType is still null, so no category is
		// sent.
		queryCrowdfundings();
	}

	/**
	 * 查询众筹列表
	 */
	private void queryCrowdfundings() {
		Map<String, String> params = new HashMap<String, String>();
		// With no category chosen, type is sent as an empty string.
		String type = "";
		if (mType != null) {
			type = mType.name();
		}
		params.put("type", type);
		params.put("amt", "");
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		VolleyUtils.post(getActivity(), Const.URL.QUERY_CROWDFUNDINGS, params,
				new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "queryCrowdfundings = " + resStr);
				CrowdFundingsRes res = new Gson().fromJson(resStr, CrowdFundingsRes.class);
				// The same list instance is cleared or extended in place and the adapter is
				// notified, because the adapter holds this reference.
				if (currentPage == START_PAGE) {
					mList.clear();
				}
				mList.addAll(res.getCrowdFundings());
				mAdapter.notifyDataSetChanged();
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		}
	}

	/**
	 * 显示更多分类
	 */
	private void showMoreType() {
		// The popup drops below the icon but is moved up by 30 dp, so it overlaps the icon.
		mPopupWindow.showAsDropDown(moreTypeIV, 0, -(int) ToolUtils.dp2px(30f));
	}

	public void dismissPopup() {
		// The guard lets callers dismiss at any time, including when the popup is not showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// The popup is closed before the fragment's view goes away, so it does not outlive the
		// view it is anchored to.
		dismissPopup();
		super.onDestroyView();
	}

}
