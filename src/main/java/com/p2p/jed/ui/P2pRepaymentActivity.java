/*
 * Shows the user's P2P repayments in a pull-to-refresh list, loaded page by page. currentPage is
 * shared by the pull handlers and the request: pulling down resets it to the first page, pulling
 * up moves to the next, and getRepayments sends whatever value it holds. The response replaces the
 * rows for the first page and appends them for later pages, and failures roll the page number
 * back. Tapping a row opens its detail screen.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.RepaymentAdapter;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.RepaymentsRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class P2pRepaymentActivity extends BaseActivity {
	
	private static final String TAG = P2pRepaymentActivity.class.getSimpleName();
	/**
	 * Pages are numbered from 1 in the request.
	 */
	private static final int START_PAGE = 1;
	private int currentPage = START_PAGE;
	private PullToRefreshListView pListView;
	private RepaymentAdapter mAdapter;
	private List<RepaymentsRes.Repayment> repaymentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p2p_repayment);
		initTopBar("返回", "P2P还款");
		
		pListView = (PullToRefreshListView)findViewById(R.id.plv_repayment);
		View emptyView = findViewById(R.id.tv_empty);
		// The empty view and adapter go on the inner ListView that the pull-to-refresh wrapper
		// holds.
		ListView repaymentLV = pListView.getRefreshableView();
		repaymentLV.setEmptyView(emptyView);
		repaymentList = new ArrayList<RepaymentsRes.Repayment>();
		mAdapter = new RepaymentAdapter(this, repaymentList);
		repaymentLV.setAdapter(mAdapter);
		
		repaymentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RepaymentsRes.Repayment repayment = (RepaymentsRes.Repayment)parent.getItemAtPosition(position);
				Intent intent = new Intent(P2pRepaymentActivity.this, P2pRepaymentDetailActivity.class);
				intent.putExtra("projNo", repayment.getProjNo());
				// repayId is passed as a String extra, so the detail screen must read it as a
				// string.
				intent.putExtra("repayId", repayment.getRepayId() + "");
				startActivity(intent);
			}
		});

		// BOTH enables pull-down to reload and pull-up to load the next page.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getRepayments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number rises before the request, and the new page is appended to the
				// rows already shown. A failed request takes it back down.
				currentPage++;
				getRepayments();
			}
		});
		
		getRepayments();
	}
	
	/**
	 * Sends currentPage and the page size taken from Const.Page.RECORDS_PER_PAGE; the handlers
	 * then decide from currentPage whether to replace or append.
	 */
	private void getRepayments() {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("page.currentPage", currentPage + "");
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		VolleyUtils.post(P2pRepaymentActivity.this, Const.URL.GET_REPAYMENTS, params,
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						// The refresh indicator is stopped first, in both the success and error
						// listeners, so it stops whatever the outcome.
						pListView.onRefreshComplete();
						RepaymentsRes res = new Gson().fromJson(resStr, RepaymentsRes.class);
						if (res.isSuccess()) {
							List<RepaymentsRes.Repayment> tempList = res.getRepayments();
							if (tempList != null) {
								// Example: after a pull-down currentPage is 1, so the old rows are
								// cleared; after pulling up to page 3 the new rows are added below
								// pages 1 and 2.
								if (currentPage == START_PAGE) {
									repaymentList.clear();
								}
								repaymentList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// Never goes below START_PAGE. If page 3 fails, currentPage returns to
							// 2 and the next pull-up asks for page 3 again.
							if (currentPage > START_PAGE) {
								currentPage--;
							}
							Toast.makeText(P2pRepaymentActivity.this,
									res.getTip(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new VolleyUtils.DefaultErrorListener() {
					@Override
					public void process(VolleyError ve) {
						// A network error is handled like a failed result but shows no message.
						pListView.onRefreshComplete();
						if (currentPage > START_PAGE) {
							currentPage--;
						}
					}
				});
	}

}
