/*
 * Lists investment projects or transfer assignments in a pull-to-refresh list, filtered through a
 * full-screen popup of radio groups. String fields hold the applied filter, and queryProjects and
 * queryAssigns send them with currentPage. An investType of "1" picks projects and "2" picks
 * assignments. Views are inflated in onCreateView, but the list, adapter, refresh listener and BID
 * broadcast receiver are set up only in onActivityCreated, which also loads page 1 of projects.
 * One adapter holds both lists and is switched with setType when a reply arrives, and Back closes
 * the popup when it is showing.
 */
package com.p2p.jed.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.ProjectAdapter;
import com.p2p.jed.model.Project;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.AssignsRes;
import com.p2p.jed.net.model.ProjectsRes;
import com.p2p.jed.util.ToolUtils;
import com.p2p.jed.widget.FlowRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectFragment extends Fragment implements OnClickListener {
	private static final String TAG = ProjectFragment.class.getSimpleName();
	/**
	 * Sent as-is in page.recordsPerPage, so each page asks for 20 rows.
	 */
	private static final String RECORDS_PER_PAGE = "20";
	private static final int START_PAGE = 1;
	private View mHeaderView;
	private PullToRefreshListView pListView;

	private List<Project> projectList;
	private List<Map<String, String>> assignList;
	private ProjectAdapter mAdapter;

	private int currentPage = START_PAGE;
	private View popupView;
	private PopupWindow mPopupWindow;

	private FlowRadioGroup investTypeGroup, projectTypeGroup, projectPeriodGroup, projectRateGroup;
	/**
	 * Radio ids of the last applied filter. The popup's Back link re-checks these ids so that
	 * choices which were never applied are dropped.
	 */
	private int investTypeCheckedId, projectTypeCheckedId, projectPeriodCheckedId, projectRateCheckedId;

	/**
	 * Starts at "1", matching the projects query run on first load.
	 */
	private String investType = "1";
	private String projectType = "";
	private String projectPeriod = "";
	private String projectRate = "";
	private String creditLevel = "";
	
	/**
	 * Read once in onActivityCreated and subtracted from the screen height when sizing the popup.
	 */
	private int statusBarHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_project, null);
		mHeaderView = inflater.inflate(R.layout.header_view, null);
		popupView = inflater.inflate(R.layout.popup_window_project_filter, null);
		popupView.findViewById(R.id.tv_back).setOnClickListener(this);
		popupView.findViewById(R.id.btn_filter).setOnClickListener(this);

		investTypeGroup = (FlowRadioGroup) popupView.findViewById(R.id.frg_invest_type);
		projectTypeGroup = (FlowRadioGroup) popupView.findViewById(R.id.frg_project_type);
		projectPeriodGroup = (FlowRadioGroup) popupView.findViewById(R.id.frg_project_period);
		projectRateGroup = (FlowRadioGroup) popupView.findViewById(R.id.frg_project_rate);
		
		// Created full screen here; showPopup overrides the height each time it shows the popup.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
		pListView = (PullToRefreshListView) view.findViewById(R.id.plv_project);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//代码强制获取焦点，不然onKey不会被回调
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		// Returns true only on the key-up of Back while the popup shows, so that press closes the
		// popup. Every other key, and Back with no popup, returns false and falls through.
		getView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
							return true;
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * On a BID broadcast, reloads page 1 of the list now shown. Unlike the pull handlers, any
	 * investType other than "1" goes to assignments here.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Const.ACTION.BID)) {
				currentPage = START_PAGE;
				if ("1".equals(investType)) {
					queryProjects();
				}else {
					queryAssigns();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Pairs with the registration at the end of onActivityCreated.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		statusBarHeight = getStatusBarHeight();
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});

		projectList = new ArrayList<Project>();
		assignList = new ArrayList<Map<String, String>>();
		// Starts in project mode, matching the initial investType and the first queryProjects
		// call.
		mAdapter = new ProjectAdapter(getActivity(), projectList, assignList, ProjectAdapter.INVEST_TYPE);
		ListView listView = pListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.addHeaderView(mHeaderView);

		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				if ("1".equals(investType)) {
					queryProjects();
				} else if ("2".equals(investType)) {
					queryAssigns();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request is sent; pageBackListener lowers it again if the post
				// fails.
				currentPage++;
				if ("1".equals(investType)) {
					queryProjects();
				} else if ("2".equals(investType)) {
					queryAssigns();
				}
			}
		});

		// Must run before any filter is applied, because it records the popup's default checked
		// ids that Back later restores.
		initChecked();
		
		queryProjects();
		
		IntentFilter filter = new IntentFilter(Const.ACTION.BID);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}

	private void showPopup() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (ToolUtils.isFlymeOs4x()) {// Flyme OS 4.x: leave three status bar heights of room
			mPopupWindow.setHeight(metrics.heightPixels - statusBarHeight * 3);
		}else {
			// With heightPixels 1920 and statusBarHeight 75, this gives 1845 px, against 1695 px
			// on the Flyme branch. A status bar height of 0 makes the popup full screen.
			mPopupWindow.setHeight(metrics.heightPixels - statusBarHeight);
		}
		mPopupWindow.setAnimationStyle(R.style.project_filter_popup_window_animation);
		// Anchored to the bottom of the fragment's root view. The animation style is set before
		// showAtLocation so that it applies to this show.
		mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	private void queryProjects() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("investType", investType);
		params.put("projectType", projectType);
		params.put("projectPeriod", projectPeriod);
		params.put("projectRate", projectRate);
		params.put("creditLevel", creditLevel);
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", RECORDS_PER_PAGE);
		VolleyUtils.post(getActivity(), Const.URL.QUERY_PROJECTS, params, new ProgressListener() {
					@Override
					public void process(String resStr) {
						// Stopped before parsing so the pull indicator ends even if the reply
						// carries no rows.
						pListView.onRefreshComplete();
						ProjectsRes res = new Gson().fromJson(resStr, ProjectsRes.class);
						List<Project> tempList = res.getProjects();
						// A null project list leaves the rows and the adapter mode unchanged.
						// Otherwise page 1 replaces the rows and later pages append to them.
						if (tempList != null) {
							if (currentPage == START_PAGE) {
								projectList.clear();
							}
							projectList.addAll(tempList);
							mAdapter.setType(ProjectAdapter.INVEST_TYPE);
						}
					}
				}, pageBackListener());
	}

	/**
	 * A failed page load ends the pull and takes the page back, for projects and assignments alike.
	 * Each post gets its own listener, as VolleyUtils marks each one with its own dialog state.
	 */
	private VolleyUtils.DefaultErrorListener pageBackListener() {
		return new VolleyUtils.DefaultErrorListener() {
			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				if (currentPage > START_PAGE) {
					currentPage--;
				}
			}
		};
	}

	private void queryAssigns() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("investType", investType);
		params.put("projectType", projectType);
		params.put("projectPeriod", projectPeriod);
		params.put("projectRate", projectRate);
		params.put("creditLevel", creditLevel);
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", RECORDS_PER_PAGE);
		VolleyUtils.post(getActivity(), Const.URL.QUERY_ASSIGNS, params, new ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						pListView.onRefreshComplete();
						AssignsRes res = new Gson().fromJson(resStr, AssignsRes.class);
						// A reply that is not a success leaves the rows and the adapter mode
						// untouched.
						if (res.isSuccess()) {
							List<Map<String, String>> tempList = res.getMapList();
							if (tempList != null) {
								Log.d(TAG, "currentPage = " + currentPage);
								if (currentPage == START_PAGE) {
									assignList.clear();
								}
								assignList.addAll(tempList);
							}
							// Switches the adapter to assignments even when the reply held no
							// list, so a successful empty page still shows assignment mode.
							mAdapter.setType(ProjectAdapter.ASSIGN_TYPE);
						}
					}
				}, pageBackListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			mPopupWindow.dismiss();
			// Re-checks the ids saved at the last apply, so choices made in the popup without
			// pressing the filter button are dropped.
			resetChecked();
			break;
		case R.id.btn_filter:
			mPopupWindow.dismiss();
			getInvestType();//筛选项->投资类型
			getProjectType();// 筛选项->项目类型
			getProjectPeriod();// 筛选项->项目期限
			getProjectRate();// 筛选项->预期年化收益
			// A new filter always starts from page 1, so its reply replaces the rows instead of
			// appending to them.
			currentPage = START_PAGE;
			// An investType other than "1" or "2" sends no request.
			if (investType.equals("1")) {
				queryProjects();

			} else if (investType.equals("2")) {
				queryAssigns();
			}
			break;
		default:
			break;
		}
	}

	private void initChecked() {
		investTypeCheckedId = investTypeGroup.getCheckedRadioButtonId();
		projectTypeCheckedId = projectTypeGroup.getCheckedRadioButtonId();
		projectPeriodCheckedId = projectPeriodGroup.getCheckedRadioButtonId();
		projectRateCheckedId = projectRateGroup.getCheckedRadioButtonId();
	}

	/**
	 * Each saved id has to belong to a RadioButton inside popupView for these casts to succeed.
	 */
	private void resetChecked() {
		((RadioButton) popupView.findViewById(investTypeCheckedId)).setChecked(true);
		((RadioButton) popupView.findViewById(projectTypeCheckedId)).setChecked(true);
		((RadioButton) popupView.findViewById(projectPeriodCheckedId)).setChecked(true);
		((RadioButton) popupView.findViewById(projectRateCheckedId)).setChecked(true);
	}
	
	private int getStatusBarHeight() {  
        int result = 0;  
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and the method then returns a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0) {  
            result = getResources().getDimensionPixelSize(resourceId);  
        }  
        return result;  
    }

	private void getInvestType() {
		// The checked id is saved even when no case matches, but only a matching id changes
		// investType.
		investTypeCheckedId = investTypeGroup.getCheckedRadioButtonId();
		switch (investTypeCheckedId) {
		case R.id.rb_invest_type_project:
			investType = "1";
			break;
		case R.id.rb_invest_type_transfer:
			investType = "2";
			break;
		}
	}

	private void getProjectType() {
		projectTypeCheckedId = projectTypeGroup.getCheckedRadioButtonId();

		// Each case maps the checked button to the string sent as projectType; the "all" button
		// sends an empty string.
		switch (projectTypeCheckedId) {
		case R.id.rb_project_type_all:
			projectType = "";
			break;
		case R.id.rb_project_type_credit:
			projectType = "CREDIT";
			break;
		case R.id.rb_project_type_guarantee:
			projectType = "GUARANTEE";
			break;
		case R.id.rb_project_type_mortgage:
			projectType = "MORTGAGE";
			break;
		}
	}

	private void getProjectPeriod() {
		projectPeriodCheckedId = projectPeriodGroup.getCheckedRadioButtonId();

		// Period codes such as "0_3" and "12#" are sent to the server unchanged as projectPeriod,
		// and the "all" button sends an empty string.
		switch (projectPeriodCheckedId) {
		case R.id.rb_project_period_all:
			projectPeriod = "";
			break;
		case R.id.rb_project_period_0_3:
			projectPeriod = "0_3";
			break;
		case R.id.rb_project_period_6:
			projectPeriod = "6";
			break;
		case R.id.rb_project_period_9:
			projectPeriod = "9";
			break;
		case R.id.rb_project_period_12:
			projectPeriod = "12";
			break;
		case R.id.rb_project_period_12_:
			projectPeriod = "12#";
			break;
		}
	}

	private void getProjectRate() {
		projectRateCheckedId = projectRateGroup.getCheckedRadioButtonId();
		// Follows the same pattern as the period filter: the "all" button clears projectRate, and
		// each other button sets the code string sent for it.
		switch (projectRateCheckedId) {
		case R.id.rb_project_rate_all:
			projectRate = "";
			break;
		case R.id.rb_project_rate_6:
			projectRate = "#6";
			break;
		case R.id.rb_project_rate_6_10:
			projectRate = "6_10";
			break;
		case R.id.rb_project_rate_11_15:
			projectRate = "11_15";
			break;
		case R.id.rb_project_rate_16_20:
			projectRate = "16_20";
			break;
		case R.id.rb_project_rate_21_24:
			projectRate = "21_24";
			break;
		case R.id.rb_project_rate_24_:
			projectRate = "24#";
			break;
		}
	}
}
