/*
 * Shows the current user's investments in a paged pull-to-refresh list and opens an investment
 * detail screen for a tapped row. onCreateView ties investingList to the adapter and ties the pull
 * gestures to currentPage, and onViewCreated requests the first page. getInvestings posts the user
 * id and page number. On success it replaces rows for page 1 and appends later pages; otherwise it
 * shows the server's tip. A network error steps a load-more page back by one.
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
import com.p2p.jed.adapter.MyBidedAdapter;
import com.p2p.jed.model.Investing;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.DefaultErrorListener;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.MyBidedRes;
import com.p2p.jed.ui.MyInvestDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBidedFragment extends Fragment {

	private static final String TAG = MyBidedFragment.class.getSimpleName();
	
	private final static int START_PAGE = 1;

	private PullToRefreshListView pListView;

	private MyBidedAdapter mAdapter;

	/**
	 * Page number for the next getInvestings call, raised by pull-up and lowered by the network
	 * error listener.
	 */
	private int currentPage = START_PAGE;
	
	/**
	 * Created with the fragment, not in onCreateView, so the same list and its rows carry over to
	 * the adapter of a rebuilt view.
	 */
	private List<Investing> investingList = new ArrayList<Investing>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_my_bided, null);
		pListView = (PullToRefreshListView) view.findViewById(R.id.plv_my_bided);
		View emptyView = view.findViewById(R.id.tv_empty);
		ListView listView = pListView.getRefreshableView();
		// ListView shows the empty view whenever the adapter has no rows, including before the
		// first response arrives.
		listView.setEmptyView(emptyView);
		mAdapter = new MyBidedAdapter(getActivity(), investingList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item through the parent adapter, which allows for any header rows,
				// instead of indexing investingList with the raw position.
				Investing investing = (Investing) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MyInvestDetailActivity.class);
				// Only the transaction id is passed to the detail screen, not the whole record.
				intent.putExtra("transId", investing.getTransId());
				startActivity(intent);
			}
		});
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				getInvestings();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After page 1, pulling up asks for page 2; a network failure sets currentPage
				// back to 1.
				currentPage++;
				getInvestings();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load runs once the view exists, because the callback uses pListView and the
		// adapter.
		getInvestings();
	}

	private void getInvestings() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("page.currentPage", currentPage + "");
		// The page size here is the fixed string "20", not Const.Page.RECORDS_PER_PAGE as in the
		// other lists.
		params.put("page.recordsPerPage", "20");
		VolleyUtils.post(getActivity(), Const.URL.GET_MY_INVESTINGS,
				params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				// Stops the refresh indicator before parsing, so it ends on success and on a
				// reported failure.
				pListView.onRefreshComplete();
				MyBidedRes myBidedRes = new Gson().fromJson(resStr, MyBidedRes.class);
				if(myBidedRes.isSuccess()) {
					// The first page replaces all rows; later pages are appended after them.
					if(currentPage == START_PAGE) {
						investingList.clear();
					}
					investingList.addAll(myBidedRes.getInvestings());
					mAdapter.notifyDataSetChanged();
				} else {
					// This path does not roll currentPage back: a refused page 2 leaves it at 2,
					// so the next pull-up asks for page 3.
					Toast.makeText(getActivity(), myBidedRes.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new DefaultErrorListener() {

			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				// Only a failed load-more is rolled back, so a retry asks for the same page; a
				// failed first page stays at 1.
				if(currentPage > START_PAGE) {
					currentPage--;
				}
			}
		});
	}
	
}
