/*
 * Shows the current user's fund applications in a paged pull-to-refresh list and opens a detail
 * screen for a tapped row. onCreateView ties the shared applyList to the adapter and ties both
 * pull gestures to currentPage, and onViewCreated then requests the first page. getMyFunds posts
 * the user id and page number. A successful response replaces the rows for the first page and
 * appends them for later pages. A network error steps a load-more page back by one.
 */
package com.p2p.jed.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.p2p.jed.adapter.MyFundApplyAdapter;
import com.p2p.jed.model.FundApply;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.DefaultErrorListener;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.MyFundApplysRes;
import com.p2p.jed.ui.MyFundApplyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundApplyFragment extends Fragment {

	private static final String TAG = FundApplyFragment.class.getSimpleName();
	
	/**
	 * First page number sent to the server; pull-down resets to it, and a response for this page
	 * replaces the list instead of appending to it.
	 */
	private static final int START_PAGE = 1;

	/**
	 * Handed to the adapter by reference, so rows change only by editing this list and then
	 * calling notifyDataSetChanged.
	 */
	private List<FundApply> applyList;

	private PullToRefreshListView pListView;

	private MyFundApplyAdapter mAdapter;

	/**
	 * Page asked for by the next getMyFunds call; raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int currentPage = START_PAGE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fund_apply, null);
		pListView = (PullToRefreshListView) view
				.findViewById(R.id.plv_fund_apply);
		View emptyView = view.findViewById(R.id.tv_empty);
		ListView listView = pListView.getRefreshableView();
		// ListView shows the empty view whenever the adapter has no rows, including before the
		// first response arrives.
		listView.setEmptyView(emptyView);
		applyList = new ArrayList<FundApply>();
		mAdapter = new MyFundApplyAdapter(getActivity(), applyList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item through the parent adapter, which allows for any header rows,
				// instead of indexing applyList with the raw position.
				FundApply fundApply = (FundApply) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MyFundApplyDetailActivity.class);
				intent.putExtra("fundApply", fundApply);
				startActivity(intent);
			}});
		// BOTH enables pull-down refresh and pull-up load-more; this list never narrows the mode,
		// so pull-up stays available after the last page.
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getMyFunds();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After page 1 has loaded, pulling up asks for page 2; if that request fails, the
				// error listener sets currentPage back to 1.
				currentPage++;
				getMyFunds();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load runs once the view exists, because the response callback uses pListView
		// and the adapter.
		getMyFunds();
	}

	private void getMyFunds() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("page.currentPage", currentPage + "");
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		VolleyUtils.post(getActivity(), Const.URL.GET_MY_FUNDS, params,
				new ProgressListener() {

					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						// The refresh indicator is stopped before parsing, so it ends whether the
						// server reports success or not.
						pListView.onRefreshComplete();
						MyFundApplysRes res = new Gson().fromJson(resStr,
								MyFundApplysRes.class);
						if (res.isSuccess()) {
							List<FundApply> tempList = res.getApplyList();
							// A success with a null list leaves the current rows untouched, even
							// on the first page.
							if (tempList != null) {
								if (currentPage == START_PAGE) {
									applyList.clear();
								}
								applyList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// An unsuccessful response shows the server's tip and leaves the list
							// as it was.
							Toast.makeText(getActivity(), res.getTip(),
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new DefaultErrorListener() {

					@Override
					public void process(VolleyError ve) {
						pListView.onRefreshComplete();
						// Only a load-more failure is undone: failing on page 3 sets currentPage
						// to 2, so the next pull-up asks for 3 again, while a failed first page
						// stays at 1.
						if (currentPage > START_PAGE) {
							currentPage--;
						}
					}
				});
	}

}
