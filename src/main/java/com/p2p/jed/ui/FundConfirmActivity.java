/*
 * Collects a pledge to one crowdfunding project and submits it for payment. The project and an
 * optional reward tier come from the launching intent: with a tier the amount is fixed, and
 * without one the user types any amount and the contact, region and address rows are hidden. A
 * popup list filled by getRegion picks a province and then a city; a level "1" row reloads the
 * list with that region's children, and any other row closes the popup. pay posts the form and
 * opens WebViewActivity with the server's reply, and onActivityResult reads that screen's result
 * to broadcast and close, or to show the error and keep the form.
 */
package com.p2p.jed.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.model.Region;
import com.p2p.jed.model.SupportAmt;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.RegionRes;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;
import com.p2p.jed.util.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundConfirmActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = FundConfirmActivity.class.getSimpleName();

	/**
	 * Tags the WebViewActivity launch in pay so onActivityResult can tell its result apart from
	 * others.
	 */
	private static final int REQUEST_CODE_SUPPORT = 0x01;

	private CrowdFunding crowdFunding;
	private SupportAmt supportAmt;

	private TextView fundNameTV;
	private TextView repayDescTV;
	private EditText supportAmtET;
	private TextView deliveryFeeTV;
	private TextView payBackTimeTV;
	private TextView payAmtTV;
	private EditText receiverET;
	private EditText contactET;
	private LinearLayout provCityLL;
	private TextView provCityTV;
	private EditText addrDetailET;
	private TextView payTypeTV;
	private LinearLayout payTypeLL;
	private Button payBtn;

	private PopupWindow mPopupWindow;
	private View popupView;
	private ListView mListView;
	private MyAdapter mAdapter;

	/**
	 * Set only by the region popup; both start empty, so with no region chosen the address pay
	 * builds is just the detail text.
	 */
	private String provName = "";
	private String cityName = "";

	/**
	 * The same list object is held by MyAdapter and read by the item click listener, so getRegion
	 * swaps its contents in place rather than replacing the reference.
	 */
	private List<Region> regionList = new ArrayList<Region>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_confirm);
		initTopBar("返回", "众筹确认");

		// A null tier selects the no-reward path below; crowdFunding has no null check and is read
		// straight away.
		supportAmt = (SupportAmt) getIntent().getSerializableExtra("supportAmt");
		crowdFunding = (CrowdFunding) getIntent().getSerializableExtra("crowdFunding");

		fundNameTV = (TextView) findViewById(R.id.tv_fund_name);
		repayDescTV = (TextView) findViewById(R.id.tv_repay_desc);
		supportAmtET = (EditText) findViewById(R.id.et_support_amt);
		deliveryFeeTV = (TextView) findViewById(R.id.tv_delivery_fee);
		payBackTimeTV = (TextView) findViewById(R.id.tv_pay_back_time);
		payAmtTV = (TextView) findViewById(R.id.tv_pay_amt);
		receiverET = (EditText) findViewById(R.id.et_receiver);
		contactET = (EditText) findViewById(R.id.et_contact);
		provCityLL = (LinearLayout) findViewById(R.id.ll_prov_city);
		provCityTV = (TextView) findViewById(R.id.tv_prov_city);
		addrDetailET = (EditText) findViewById(R.id.et_addr_detail);
		payTypeTV = (TextView) findViewById(R.id.tv_pay_type);
		payTypeLL = (LinearLayout) findViewById(R.id.ll_pay_type);
		payBtn = (Button) findViewById(R.id.btn_pay);

		fundNameTV.setText(crowdFunding.getCrowdfundingName());
		// Prefills the receiver with the stored real name; this row stays visible in both paths.
		receiverET.setText(PrefUtils.getRealName());

		if (supportAmt != null) {
			repayDescTV.setText(supportAmt.getSupportDesc());
			// The tier decides the amount: the field is disabled and the total mirrors it, so the
			// user cannot change what is paid.
			supportAmtET.setText(supportAmt.getSupportAmt());
			supportAmtET.setEnabled(false);
			payAmtTV.setText(supportAmt.getSupportAmt());
		} else {
			// support without reward: amount is entered freely, no delivery info needed
			supportAmtET.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A cleared field, or a lone "." (the start of ".5"), resets the total to "0.00"
					// rather than passing text the formatter cannot parse.
					if (TextUtils.isEmpty(s) || ".".equals(s.toString())) {
						payAmtTV.setText("0.00");
					} else {
						payAmtTV.setText(StringUtils.getMoneyStr(s.toString()));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			repayDescTV.setText("无回报");
			payAmtTV.setText("0.00");
			// pay still sends the three deliverInfo fields on this path, carrying the prefilled
			// receiver and whatever the hidden fields hold.
			findViewById(R.id.ll_contact).setVisibility(View.GONE);
			findViewById(R.id.ll_prov_city).setVisibility(View.GONE);
			findViewById(R.id.ll_addr_detail).setVisibility(View.GONE);
		}

		provCityLL.setOnClickListener(this);
		payBtn.setOnClickListener(this);

		popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_area_select, null);
		// Width and height are 300 and 400 dp converted to pixels; focusability lets the popup
		// take input while shown.
		mPopupWindow = new PopupWindow(popupView, (int) ToolUtils.dp2px(300), (int) ToolUtils.dp2px(400));
		mPopupWindow.setFocusable(true);
		mListView = (ListView) popupView.findViewById(R.id.lv_area_select);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup list has no header rows, so the click position indexes regionList
				// directly.
				Region region = regionList.get(position);
				String level = region.getCurrentLevel();
				// Level "1" means a province and moves one step down; every other level is taken
				// as the final choice.
				if ("1".equals(level)) {
					// province picked: load its cities
					provName = region.getName();
					// If the province has no child regions, getRegion keeps the current list, so
					// the provinces remain on screen.
					getRegion(region.getCode());
				} else {
					mPopupWindow.dismiss();
					cityName = region.getName();
					provCityTV.setText(provName + " - " + cityName);
				}
			}
		});

		mAdapter = new MyAdapter(this, regionList);
		mListView.setAdapter(mAdapter);

		// An empty parentCode is the request used for the starting list, loaded once here so the
		// popup has rows the first time it opens.
		getRegion("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_prov_city:
			// The popup shows first and the starting list is requested again, so a city list left
			// from an earlier pick is replaced when the reply arrives.
			mPopupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);
			getRegion("");
			break;
		case R.id.btn_pay:
			pay();
			break;

		default:
			break;
		}
	}

	/**
	 * The body varies with the path: a tier sends only its supportAmtId, and a free pledge sends
	 * the typed amount as raw text.
	 */
	private void pay() {

		String receiver = receiverET.getText().toString();
		String contact = contactET.getText().toString();
		// The three parts are joined with no separator, e.g. province "A", city "B" and detail "12
		// Road" give "AB12 Road".
		String addr = provName + cityName + addrDetailET.getText().toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("crowdFundingId", crowdFunding.getId() + "");
		if (supportAmt != null) {
			params.put("supportAmtId", supportAmt.getId() + "");
		} else {
			String amt = supportAmtET.getText().toString();
			params.put("supportAmt", amt);
		}
		params.put("deliverInfo.receiver", receiver);
		params.put("deliverInfo.phoneNum", contact);
		params.put("deliverInfo.receiveAddr", addr);
		// On success the whole reply is handed to WebViewActivity, and the outcome returns through
		// onActivityResult under REQUEST_CODE_SUPPORT.
		VolleyUtils.post(this, Const.URL.SUPPORT_CROWD_FUNDING, params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
				if (baseRes.isSuccess()) {
					Intent intent = new Intent(FundConfirmActivity.this, WebViewActivity.class);
					intent.putExtra("resStr", resStr);
					startActivityForResult(intent, REQUEST_CODE_SUPPORT);
				} else {
					Toast.makeText(FundConfirmActivity.this, baseRes.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_SUPPORT:
			// A cancelled payment screen or one that returns no data changes nothing, and the form
			// stays as it was.
			if (resultCode != RESULT_OK || data == null) {
				break;
			}
			String resultData = data.getStringExtra("resultData");
			Log.d(TAG, "resultData = " + resultData);
			if (TextUtils.isEmpty(resultData)) {
				break;
			}
			// resultData is a JSON object of string fields. Only "ret_code" "0000" tells the
			// crowdfunding lists to reload and closes the screen; any other code shows ret_msg and
			// keeps the form for a retry.
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			Map<String, String> resultMap = new Gson().fromJson(resultData, type);
			String retCode = resultMap.get("ret_code");
			String retMsg = resultMap.get("ret_msg");
			if ("0000".equals(retCode)) {
				// The broadcast goes through LocalBroadcastManager, so only receivers in this app
				// process get it.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.SUPPORT));
				finish();
			} else {
				Toast.makeText(this, retMsg + ", 请重试", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts parentCode and, on a successful reply with at least one region, replaces regionList
	 * and refreshes the adapter; a failed or empty reply leaves the shown list unchanged.
	 */
	private void getRegion(String parentCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parentCode", parentCode);
		VolleyUtils.post(this, Const.URL.GET_REGION, params, new ProgressListener() {

			@Override
			public void process(String resStr) {
				RegionRes regionRes = new Gson().fromJson(resStr, RegionRes.class);
				if (regionRes.isSuccess()) {
					List<Region> tempList = regionRes.getRegions();
					if (tempList != null && tempList.size() > 0) {
						regionList.clear();
						regionList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, null, false);
	}

	/**
	 * Draws one name per row from the list it was given, which is regionList itself, so each
	 * getRegion update shows after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		private Context mContext;
		private List<Region> mList;

		public MyAdapter(Context context, List<Region> regionList) {
			mContext = context;
			mList = regionList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A fresh row is inflated once and its holder stored in the tag; recycled rows reuse
			// that holder and skip the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_region, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Region region = mList.get(position);
			viewHolder.nameTV.setText(region.getName());

			return convertView;
		}
	}

	/**
	 * Caches the name view of a row so getView does not search for it on every bind.
	 */
	static class ViewHolder {
		TextView nameTV;

		public ViewHolder(View view) {
			nameTV = (TextView) view.findViewById(R.id.tv_region_name);
		}
	}
}
