/*
 * Shows the current user's supported items in a pull-to-refresh list that pages through a server
 * endpoint. onCreateView builds the shared supportList and its adapter, and wires pull down to
 * reload page 1 and pull up to ask for the next page. onViewCreated then makes the first request.
 * Each request posts the user id and paging fields. A successful reply either replaces the list
 * (page 1) or appends to it, while a failure steps currentPage back so the next pull up asks for
 * the same page again.
 */
package com.p2p.jed.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.MySupportedAdapter;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.MySupportedRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySupportedFragment extends Fragment {	
	private static final String TAG = MySupportedFragment.class.getSimpleName();
	private static final int START_PAGE = 1;
	private PullToRefreshListView pListView;
	
	private List<Map<String, String>> supportList;
	private MySupportedAdapter mAdapter;
	
	/**
	 * Page last asked for. It starts at 1 and is raised before a pull-up request is sent, so the
	 * error handler has to undo the raise when that request fails.
	 */
	private int currentPage = START_PAGE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_supported, null);
		supportList = new ArrayList<Map<String, String>>();
		mAdapter = new MySupportedAdapter(getActivity(), supportList);
		pListView = (PullToRefreshListView)view.findViewById(R.id.plv_my_support);
		ListView listView = pListView.getRefreshableView();
		View emptyView = view.findViewById(R.id.tv_empty);
		listView.setEmptyView(emptyView);
		listView.setAdapter(mAdapter);
		
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getMySupports();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: pulling up from page 2 asks for page 3; if that post fails, the error
				// listener sets currentPage back to 2.
				currentPage++;
				getMySupports();
			}
		});
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getMySupports();
	}
	
	private void getMySupports() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("page.currentPage", currentPage + "");
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		VolleyUtils.post(getActivity(), Const.URL.GET_MY_SUPPORTS, params, new ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				// The pull indicator is stopped before parsing, so it ends whether or not the
				// reply reports success.
				pListView.onRefreshComplete();
				MySupportedRes res = new Gson().fromJson(resStr, MySupportedRes.class);
				if (res.isSuccess()) {
					// Only a page-1 reply clears the rows, so pull down replaces the list while
					// later pages append to it.
					if (currentPage == START_PAGE) {
						supportList.clear();
					}
					List<Map<String, String>> tempList = res.getSupports();
					if (tempList != null) {
						supportList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}
				}else {
					Toast.makeText(getActivity(), res.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new VolleyUtils.DefaultErrorListener() {
			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				// Page 1 is never lowered, which keeps currentPage at or above START_PAGE.
				if (currentPage > START_PAGE) {
					currentPage--;
				}
			}
		});
	}
}
