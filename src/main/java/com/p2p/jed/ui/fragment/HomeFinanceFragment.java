/*
 * Lists investable projects in a paged pull-to-refresh list and reloads it from the first page
 * when a bid broadcast arrives. onCreateView ties projectList to the adapter and ties the pull
 * gestures to currentPage. onActivityCreated makes the first request and registers the local
 * receiver, which onDestroy unregisters. getProjects posts the page number, then replaces or
 * appends rows and turns pull-up off when a page comes back short. A failed load-more steps
 * currentPage back by one.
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
import android.widget.ListView;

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
import com.p2p.jed.net.model.ProjectsRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFinanceFragment extends Fragment {

	/**
	 * First page number; a response while currentPage equals it replaces all rows.
	 */
	private static final int START_PAGE = 1;

	private PullToRefreshListView pListView;

	/**
	 * Page number for the next getProjects call, shared by the pull gestures, the bid receiver and
	 * the error rollback.
	 */
	private int currentPage = START_PAGE;

	private List<Project> projectList;

	private ProjectAdapter mAdapter;

	/**
	 * Receives only Const.ACTION.BID sent through LocalBroadcastManager; it resets to the first
	 * page, so the reload replaces every row.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Const.ACTION.BID)) {
				currentPage = START_PAGE;
				getProjects();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_finance, null);
		pListView = (PullToRefreshListView) view.findViewById(R.id.plv_finance);
		projectList = new ArrayList<Project>();
		ListView listView = pListView.getRefreshableView();
		mAdapter = new ProjectAdapter(getActivity(), projectList, null, ProjectAdapter.INVEST_TYPE);
		// The adapter keeps a reference to projectList, so the response handler edits that list
		// and then notifies the adapter.
		listView.setAdapter(mAdapter);
		View emptyView = view.findViewById(R.id.tv_empty);
		listView.setEmptyView(emptyView);
		// Starts with both pull directions; getProjects narrows this to pull-down only after a
		// short page and widens it again after a full one.
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getProjects();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				getProjects();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, after onCreateView has built pListView and the adapter that
		// the callback uses.
		getProjects();
		IntentFilter filter = new IntentFilter(Const.ACTION.BID);
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver from onActivityCreated, so bid broadcasts no longer trigger
		// reloads on this fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void getProjects() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		Log.d("tag", "currentPage = " + currentPage);
		VolleyUtils.post(getActivity(), Const.URL.GET_PROJECTS,
				params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				// Stops the refresh indicator before parsing, so it ends whatever the response
				// holds.
				pListView.onRefreshComplete();
				ProjectsRes res = new Gson().fromJson(resStr,
						ProjectsRes.class);
				// There is no success check here; any parsed response with a non-null project list
				// is displayed.
				List<Project> tempList = res.getProjects();
				if (tempList != null) {
					if (currentPage == START_PAGE) {
						projectList.clear();
					}
					// A short page means there is nothing more to load
					if (tempList.size() < Const.Page.RECORDS_PER_PAGE) {
						// With a page size of 10, a response of 7 rows leaves only pull-down. An
						// exactly full last page keeps pull-up on, and the next pull-up then gets
						// 0 rows, which turns it off.
						pListView.setMode(Mode.PULL_FROM_START);
					} else {
						pListView.setMode(Mode.BOTH);
					}
					projectList.addAll(tempList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new VolleyUtils.DefaultErrorListener() {
			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				// Only a failed load-more is rolled back, so a retry asks for the same page; a
				// failed first page stays at 1.
				if (currentPage > START_PAGE) {
					currentPage--;
				}
			}
		});
	}
	
}
