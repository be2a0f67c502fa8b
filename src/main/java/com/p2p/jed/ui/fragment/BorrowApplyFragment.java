/*
 * Shows the user's borrow applications in a pull-to-refresh list, loading them page by page from
 * the server. Pulling down resets to the first page and pulling up moves to the next page, and
 * both call the same request method. That method posts the user id and paging values. The shared
 * currentPage field decides whether a successful response replaces the list or is added to it. A
 * failed request moves the counter back, and tapping a row opens a detail screen for that borrow.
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
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.MyBorrowAdapter;
import com.p2p.jed.model.Borrow;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.MyBorrowsRes;
import com.p2p.jed.ui.MyBorrowApplyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请借款
 */
public class BorrowApplyFragment extends Fragment {
	
	private static final String TAG = BorrowApplyFragment.class.getSimpleName();

	private static final int START_PAGE = 1;

	private PullToRefreshListView pListView;

	private MyBorrowAdapter mAdapter;

	/**
	 * Page to request next. It is shared by the refresh listeners and both response handlers.
	 */
	private int currentPage = START_PAGE;
	
	/**
	 * The adapter holds this same list, so it is changed in place and the adapter is then
	 * notified.
	 */
	private List<Borrow> borrowList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_borrow_apply, null);
		pListView = (PullToRefreshListView) v.findViewById(R.id.plv_borrow_apply);
		ListView listView = pListView.getRefreshableView();
		View emptyView = v.findViewById(R.id.tv_empty);
		// The empty view appears whenever the adapter has no rows, such as before the first
		// response arrives.
		listView.setEmptyView(emptyView);
		borrowList = new ArrayList<Borrow>();
		mAdapter = new MyBorrowAdapter(getActivity(), borrowList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Borrow borrow = (Borrow) parent.getItemAtPosition(position);
					//点击查看我的借款申请
					Intent intent = new Intent(getActivity(), MyBorrowApplyDetailActivity.class);
					intent.putExtra("borrow", borrow);
					startActivity(intent);
				}
				
			});
		// BOTH turns on pull-down refresh and pull-up paging.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getMyBorrows();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advances the page before sending the request. For example, from page 2 it asks
				// for page 3.
				currentPage = currentPage + 1;
				getMyBorrows();
			}
		});
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// currentPage still holds START_PAGE here, so the first response clears the list and fills
		// it with page one.
		getMyBorrows();
	}

	private void getMyBorrows() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);		
		params.put("page.currentPage", String.valueOf(currentPage));
		params.put("page.recordsPerPage", Const.Page.RECORDS_PER_PAGE + "");
		VolleyUtils.post(getActivity(), Const.URL.GET_MY_BORROWS, params, new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				// Stops the refresh indicator before parsing, so it ends for both success and
				// failure replies.
				pListView.onRefreshComplete();
				MyBorrowsRes res = new Gson().fromJson(resStr, MyBorrowsRes.class);
				if(res.isSuccess()){
					List<Borrow> tempList = res.getBorrows();
					if(tempList != null){
						// Only a first-page result replaces the rows; later pages are appended. A
						// null list leaves the rows unchanged.
						if(currentPage == START_PAGE){
							borrowList.clear();
						}
						borrowList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(getActivity(), res.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new VolleyUtils.DefaultErrorListener() {

			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				// Undoes the pull-up increment so the next pull retries the same page. For
				// example, if page 3 fails, currentPage returns to 2. The first page is never
				// decremented.
				if (currentPage > START_PAGE) {
					currentPage--;
				}
			}
		});
	}
	
}
