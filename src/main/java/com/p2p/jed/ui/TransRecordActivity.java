/*
 * Lists the user's transaction records page by page, filtered by a date range and an operation
 * type chosen from two drop-down popups. Every filter change, pull-down and pull-up goes through
 * queryTransRecords, which posts the current filter fields and currentPage to the server. A
 * successful reply either replaces recordList (first page) or appends to it, then tells the
 * adapter, which shares that same list, to redraw. lastRequest ties each reply to the request that
 * sent it, so only the newest query changes the list or the page.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.TransRecordAdapter;
import com.p2p.jed.model.Enums.AccountOperType;
import com.p2p.jed.model.TransRecord;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.TransRecordsRes;
import com.p2p.jed.util.DateUtils;
import com.p2p.jed.widget.FlowRadioGroup;
import com.p2p.jed.widget.MyCheckBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransRecordActivity extends BaseActivity {

	private static final String TAG = TransRecordActivity.class.getSimpleName();
	
	private static final int START_PAGE = 1;
	/**
	 * Both date bounds are sent in this form; for example, the one-week filter sends from = today
	 * minus 7 days and to = today.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private View datePopupView;
	private PopupWindow datePopupWindow;
	private View typePopupView;
	private PopupWindow typePopupWindow;
	private LinearLayout selectLL;
	private MyCheckBox dateMCB;
	private MyCheckBox typeMCB;
	private FlowRadioGroup dateFRG;
	private FlowRadioGroup typeFRG;
	private PullToRefreshListView pListView;
	/**
	 * Backing list shared with mAdapter; it is changed in place and followed by
	 * notifyDataSetChanged, so it must not be replaced by a new list.
	 */
	private List<TransRecord> recordList;
	private TransRecordAdapter mAdapter;
	
	/**
	 * Pull-down and every filter change reset this to START_PAGE. Pull-up increments it before its
	 * request is sent, and a failed request takes it back.
	 */
	private int currentPage = START_PAGE;
	/**
	 * Counts the requests sent; only the reply to the latest one is shown.
	 */
	private int lastRequest;
	/**
	 * Empty strings for both bounds mean no date filter, which is what rb_date_all sets.
	 */
	private String fromDateStr = "";
	private String toDateStr = "";
	/**
	 * null means every type and is sent as an empty operType parameter.
	 */
	private AccountOperType operType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_record);
		
		initTopBar("返回", "交易记录");
		
		selectLL = (LinearLayout)findViewById(R.id.ll_select);
		dateMCB = (MyCheckBox)findViewById(R.id.mcb_date);
		typeMCB = (MyCheckBox)findViewById(R.id.mcb_type);
		// Checking one filter box shows its popup under selectLL and unchecks the other box, whose
		// own listener then dismisses its popup, so at most one popup is open.
		dateMCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					datePopupWindow.showAsDropDown(selectLL);
					typeMCB.setChecked(false);
				}else{
					if(datePopupWindow.isShowing()){
						datePopupWindow.dismiss();
					}
				}
			}
		});
		typeMCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					typePopupWindow.showAsDropDown(selectLL);
					dateMCB.setChecked(false);
				}else{
					if(typePopupWindow.isShowing()){
						typePopupWindow.dismiss();
					}
				}
			}
		});
		
		recordList = new ArrayList<TransRecord>();
		pListView = (PullToRefreshListView)findViewById(R.id.plv_trans);
		ListView recordLV = pListView.getRefreshableView();
		mAdapter = new TransRecordAdapter(TransRecordActivity.this,recordList);
		recordLV.setAdapter(mAdapter);
		
		// BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
		// next page.
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = START_PAGE;
				queryTransRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page advances before any response arrives; a failed request takes it back.
				currentPage++;
				queryTransRecords();
			}
		});
		
		datePopupView = getLayoutInflater().inflate(R.layout.popup_window_trans_record_date_select, null);
		datePopupWindow = new PopupWindow(datePopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dateFRG = (FlowRadioGroup)datePopupView.findViewById(R.id.frg_date);
		dateFRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each range ends today and starts by subtracting days or months from now; for
				// example, rb_date_three_month gives from = now minus 3 months.
				Date nowDate = new Date();
				switch (checkedId) {
				case R.id.rb_date_all:
					fromDateStr = "";
					toDateStr = "";
					break;

				case R.id.rb_date_today:
					fromDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					toDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					break;
				case R.id.rb_date_one_week:
					fromDateStr = DateUtils.getDateStr(DateUtils.addDay(nowDate, -7), DATE_PATTERN);
					toDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					break;
				case R.id.rb_date_one_month:
					fromDateStr = DateUtils.getDateStr(DateUtils.addMonth(nowDate, -1), DATE_PATTERN);
					toDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					break;
				case R.id.rb_date_three_month:
					fromDateStr = DateUtils.getDateStr(DateUtils.addMonth(nowDate, -3), DATE_PATTERN);
					toDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					break;
				case R.id.rb_date_half_year:
					fromDateStr = DateUtils.getDateStr(DateUtils.addMonth(nowDate, -6), DATE_PATTERN);
					toDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					break;
				case R.id.rb_date_one_year:
					fromDateStr = DateUtils.getDateStr(DateUtils.addMonth(nowDate, -12), DATE_PATTERN);
					toDateStr = DateUtils.getDateStr(nowDate, DATE_PATTERN);
					break;
				}
				// A new filter makes the loaded pages obsolete, so paging restarts and the reply
				// to the query below replaces the list.
				currentPage = START_PAGE;
				// The box takes the chosen option's label, looked up in the popup view by the
				// checked id.
				dateMCB.setText(((RadioButton)datePopupView.findViewById(checkedId)).getText());
				// Unchecking also runs the box's listener, which dismisses the popup if it is
				// still showing.
				dateMCB.setChecked(false);
				datePopupWindow.dismiss();
				queryTransRecords();
				datePopupWindow.dismiss();
			}
		});
		
		typePopupView = getLayoutInflater().inflate(R.layout.popup_window_trans_record_type_select, null);
		typePopupWindow = new PopupWindow(typePopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		typeFRG = (FlowRadioGroup)typePopupView.findViewById(R.id.frg_type);
		typeFRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each option maps to one AccountOperType, and its name() is what the server
				// receives.
				switch (checkedId) {
				case R.id.rb_type_all:
					operType = null;
					break;
				case R.id.rb_type_recharge:
					operType = AccountOperType.CHARGE;
					break;
				case R.id.rb_type_withdraw:
					operType = AccountOperType.DEPOSIT;
					break;
				case R.id.rb_type_invest:
					operType = AccountOperType.INVEST;
					break;
				case R.id.rb_type_capital:
					operType = AccountOperType.CAPITAL_RETURN;
					break;
				case R.id.rb_type_interest:
					operType = AccountOperType.INTEREST_RETURN;
					break;
				case R.id.rb_type_redemption:
					operType = AccountOperType.Foreclosure_Investing;
					break;
				case R.id.rb_type_refund:
					operType = AccountOperType.REFUND;
					break;
				case R.id.rb_type_repayment:
					operType = AccountOperType.REPAYMENT;
					break;
				case R.id.rb_type_borrow:
					operType = AccountOperType.B_BORROW_AMT;
					break;
				}
				currentPage = START_PAGE;
				typeMCB.setText(((RadioButton)typePopupView.findViewById(checkedId)).getText());
				typeMCB.setChecked(false);
				typePopupWindow.dismiss();
				queryTransRecords();
				typePopupWindow.dismiss();
			}
		});
		
		// Initial load: the first page with no date or type filter.
		queryTransRecords();
	}
	
	private void queryTransRecords(){
		Log.d(TAG, "fromDateStr = " + fromDateStr);
		Log.d(TAG, "toDateStr = " + toDateStr);
		Log.d(TAG, "operType = " + operType);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("fromDateStr", fromDateStr);
		params.put("toDateStr", toDateStr);
		if(operType == null){
			params.put("operType", "");
		}else{
			params.put("operType", operType.name());
		}
		// Paging starts at 1; with RECORDS_PER_PAGE records per page, page 3 asks for the records
		// after the first two pages.
		params.put("page.currentPage", currentPage + "");
		params.put("page.recordsPerPage", String.valueOf(Const.Page.RECORDS_PER_PAGE));
		// Each call takes a new number, and its callbacks keep their own copy to compare with
		// lastRequest when the reply arrives.
		final int request = ++lastRequest;
		VolleyUtils.post(this, Const.URL.QUERY_TRANS_RECORDS, params, new VolleyUtils.ProgressListener() {
			
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				// This runs before the staleness check, so the refresh indicator stops for every
				// reply, including dropped ones.
				pListView.onRefreshComplete();
				// A reply overtaken by a later request (a filter changed meanwhile) is dropped.
				if(request != lastRequest){
					return;
				}
				TransRecordsRes res = new Gson().fromJson(resStr, TransRecordsRes.class);
				if(res.isSuccess()){
					List<TransRecord> tempList = res.getRecordList();
					// A success with no list leaves the shown records and currentPage unchanged.
					if(tempList == null){
						return;
					}
					// The first page replaces the list, and later pages append to it, so page 2's
					// records follow page 1's.
					if(currentPage == START_PAGE){
						recordList.clear();
					}
					recordList.addAll(tempList);
					mAdapter.notifyDataSetChanged();
				}else{
					// Undoes the pull-up advance so the next pull-up asks for the same page again.
					if(currentPage > START_PAGE){
						currentPage--;
					}
					Toast.makeText(TransRecordActivity.this, res.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new VolleyUtils.DefaultErrorListener() {
			@Override
			public void process(VolleyError ve) {
				pListView.onRefreshComplete();
				// Only the latest request rolls the page back, so a stale failure cannot move the
				// page of a newer query.
				if(request == lastRequest && currentPage > START_PAGE){
					currentPage--;
				}
			}
		});
	}
}
