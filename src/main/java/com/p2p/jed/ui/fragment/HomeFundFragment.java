/*
 * Lists crowdfunding projects in a paged pull-to-refresh list, opens a detail screen for a tapped
 * project, and reloads from the first page when a support broadcast arrives. onCreateView ties
 * fundList to the adapter and ties the pull gestures to currentPage. onActivityCreated loads the
 * first page and registers the local receiver, which onDestroy unregisters. getCrowdFundings posts
 * the page number, then replaces rows for the first page and appends them for later pages. A
 * failed load-more steps currentPage back by one.
 */
package com.p2p.jed.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.CrowdFundingAdapter;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.DefaultErrorListener;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.CrowdFundingsRes;
import com.p2p.jed.ui.FundDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFundFragment extends Fragment {

	private static final String TAG = HomeFundFragment.class.getSimpleName();
	
	private static final int START_PAGE = 1;

	private PullToRefreshListView pListView;

	private List<CrowdFunding> fundList;
	
	private CrowdFundingAdapter mAdapter;
	
	/**
	 * Page number for the next getCrowdFundings call, shared by the pull gestures, the receiver
	 * and the error rollback.
	 */
	private int currentPage = START_PAGE;
	
	/**
	 * Receives only Const.ACTION.SUPPORT sent through LocalBroadcastManager; it resets to the
	 * first page, so the reload replaces every row.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Const.ACTION.SUPPORT)) {
				currentPage = START_PAGE;
				getCrowdFundings();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_fund, null);
		pListView = (PullToRefreshListView) view
				.findViewById(R.id.plv_crowdfunding);
		// The click listener is set on the pull-to-refresh wrapper, not on the inner ListView; the
		// item is read through the AdapterView parent, which allows for header rows.
		pListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), FundDetailActivity.class);
				CrowdFunding funding = (CrowdFunding) parent.getItemAtPosition(position);
				// The id is converted to a String before it is stored under crowdFundingId.
				intent.putExtra("crowdFundingId", funding.getId() + "");
				startActivity(intent);
			}});			
		fundList = new ArrayList<CrowdFunding>();
		mAdapter = new CrowdFundingAdapter(getActivity(), fundList);
		ListView listView = pListView.getRefreshableView();
		listView.setAdapter(mAdapter);
		// The mode stays BOTH for good. After a full page 2 and an empty page 3, nothing is
		// appended but currentPage stays 3, so the next pull-up asks for page 4.
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getCrowdFundings();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				getCrowdFundings();
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs after onCreateView has built pListView and the adapter that the
		// callback uses.
		getCrowdFundings();
		IntentFilter filter = new IntentFilter(Const.ACTION.SUPPORT);
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver from onActivityCreated, so support broadcasts no longer trigger
		// reloads on this fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void getCrowdFundings() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		VolleyUtils.post(getActivity(), Const.URL.GET_CROWD_FUNDING,
				params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "getCrowdFundings = " + resStr);
				// Stops the refresh indicator before parsing, so it ends whatever the response
				// holds.
				pListView.onRefreshComplete();
				CrowdFundingsRes res = new Gson().fromJson(resStr,
						CrowdFundingsRes.class);
				// There is no success check; any parsed response with a non-null list is
				// displayed, and a null list leaves the rows as they are.
				List<CrowdFunding> tempList = res.getCrowdFundings();
				if (tempList != null) {
					// The first page replaces all rows; later pages are appended after them.
					if(currentPage == START_PAGE) {
						fundList.clear();
					}
					fundList.addAll(tempList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new DefaultErrorListener() {

			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				// Only a failed load-more is rolled back, so the next pull-up retries the same
				// page; a failed first page stays at 1.
				if (currentPage > START_PAGE) {
					currentPage--;
				}
			}
		});
	}

}
