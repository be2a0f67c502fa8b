/*
 * Collects a bank, an account number and a province/city pair, then posts them to bind a bank
 * card, with the account holder's name taken from PrefUtils. The bank comes back from
 * BankSelectActivity through onActivityResult. The area comes from a popup list that getRegion
 * fills with provinces (empty parent code) and, after a province tap, with that province's cities,
 * reusing the regionList that MyAdapter reads. A successful bind post opens WebViewActivity, whose
 * returned "ret_code" decides the outcome: "0000" sends a local broadcast and closes the screen,
 * anything else shows a toast.
 */
package com.p2p.jed.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.model.Region;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.RegionRes;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindBankCardActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = BindBankCardActivity.class
			.getSimpleName();
	private static final int REQUEST_CODE_SELECT_BANK = 1;
	private static final int REQUEST_CODE_BIND_BANK_CARD = 2;
	private TextView bankTV;
	private String bankName;
	private EditText bankAccountET;
	private String bankCode;
	private TextView accountNameTV;
	private List<Region> regionList = new ArrayList<Region>();
	private ListView mlistView;
	private MyAdapter mAdapter;
	private PopupWindow mPopupWindow;
	private TextView addressTV;
	private View popView;
	private String provCode;
	private String cityCode;
	private String provName;
	/**
	 * -1 means no bank has been picked yet; it is passed to BankSelectActivity so the previous
	 * choice can be marked, and replaced by the index it returns.
	 */
	private int selectedItem = -1;
	/**
	 * Null when the launching intent has no "bankCardId" extra; bindBankCard turns that into an
	 * empty string.
	 */
	private String bankCardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank_card);

		initTopBar("返回", "绑定银行卡");

		bankCardId = getIntent().getStringExtra("bankCardId");
		bankTV = (TextView) findViewById(R.id.tv_bank);
		bankAccountET = (EditText) findViewById(R.id.et_bank_account);
		accountNameTV = (TextView) findViewById(R.id.tv_account_name);
		addressTV = (TextView) findViewById(R.id.tv_address);
		findViewById(R.id.ll_bank).setOnClickListener(this);
		findViewById(R.id.btn_bind).setOnClickListener(this);

		accountNameTV.setText(PrefUtils.getRealName());

		popView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_area_select, null);

		// Popup is 300 by 400 dp; being focusable with a background drawable lets a tap outside or
		// the back key dismiss it.
		mPopupWindow = new PopupWindow(popView, (int) ToolUtils.dp2px(300),
				(int) ToolUtils.dp2px(400));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mlistView = (ListView) popView.findViewById(R.id.lv_area_select);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shared regionList, which holds whatever level getRegion
				// loaded last.
				Region region = regionList.get(position);

				// 选中省份时加载其下属城市，选中城市时完成选择
				String level = region.getCurrentLevel();
				if ("1".equals(level)) {
					// The province name is kept because the final label is built from it only when
					// a city is tapped later.
					provName = region.getName();
					getRegion(region.getCode());
				} else {
					mPopupWindow.dismiss();
					provCode = region.getParentCode();
					cityCode = region.getCode();
					addressTV.setText(provName + " - " + region.getName());
				}
			}
		});
		mAdapter = new MyAdapter(this, regionList);
		mlistView.setAdapter(mAdapter);
		// Loads the province level up front so the list is filled before the popup is first shown.
		getRegion("");

		findViewById(R.id.ll_address).setOnClickListener(this);
	}

	/**
	 * Posts parentCode and, on success with a non-empty list, replaces the contents of regionList
	 * in place, since the adapter holds that same list instance. A failed or empty reply keeps the
	 * old list; for example, a province with no cities leaves the province list on screen.
	 */
	private void getRegion(String parentCode) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("parentCode", parentCode);
		VolleyUtils.post(this,
				Const.URL.GET_REGION, params,
				new VolleyUtils.ProgressListener() {
					@Override
					public void process(String resStr) {
						RegionRes regionRes = new Gson().fromJson(resStr,
								RegionRes.class);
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

	private void bindBankCard() {

		String bankAccount = bankAccountET.getText().toString();

		// Substituted so the request always carries a bankCardId value.
		if (bankCardId == null) {
			bankCardId = "";
		}
		// bankCode, bankName and cityCode stay null until the user has picked a bank and a city.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("bankCardId", bankCardId);
		params.put("bankAccountName", PrefUtils.getRealName());
		params.put("bankAccount", bankAccount);
		params.put("bankCode", bankCode);
		params.put("bankName", bankName);
		params.put("cityCode", cityCode);

		VolleyUtils
				.post(this,
						Const.URL.BIND_BANK_CARD,
						params, new VolleyUtils.ProgressListener() {
							@Override
							public void process(String resStr) {
								BaseRes baseRes = new Gson().fromJson(resStr,
										BaseRes.class);
								// The whole response string goes to WebViewActivity; the binding
								// result arrives later in onActivityResult under
								// REQUEST_CODE_BIND_BANK_CARD.
								if (baseRes.isSuccess()) {
									Intent intent = new Intent(
											BindBankCardActivity.this,
											WebViewActivity.class);
									intent.putExtra("resStr", resStr);
									startActivityForResult(intent,
											REQUEST_CODE_BIND_BANK_CARD);
								}
							}
						}, null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_bank:
			Intent intent = new Intent(this, BankSelectActivity.class);
			intent.putExtra(BankSelectActivity.BANK_TYPE, "BINDBANK");
			intent.putExtra(BankSelectActivity.SELECTED_ITEM, selectedItem);
			startActivityForResult(intent, REQUEST_CODE_SELECT_BANK);
			break;
		case R.id.ll_address:
			mPopupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);
			// The old selection is cleared and the list reset to provinces, because a previous
			// pick left city entries in regionList.
			provCode = null;
			cityCode = null;
			addressTV.setText("");
			getRegion("");
			break;
		case R.id.btn_bind:
			bindBankCard();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_SELECT_BANK:
			if (resultCode == RESULT_OK && data != null) {
				// Stores the returned index so the next opening of the bank picker can mark it.
				selectedItem = data.getIntExtra(BankSelectActivity.SELECTED_ITEM, -1);
				bankCode = data.getStringExtra("bankCode");
				bankName = data.getStringExtra("bankName");
				bankTV.setText(bankName);
			}
			break;
		case REQUEST_CODE_BIND_BANK_CARD:
			if (resultCode == RESULT_OK && data != null) {
				String resultData = data.getStringExtra("resultData");

				if (resultData != null) {

					// resultData is parsed as a JSON object of string pairs holding "ret_code" and
					// "ret_msg".
					Map<String, String> resultMap = new Gson().fromJson(
							resultData,
							new TypeToken<Map<String, String>>() {
							}.getType());
					String retCode = resultMap.get("ret_code");
					String retMsg = resultMap.get("ret_msg");

					if ("0000".equals(retCode)) {

						// Notifies local receivers registered for Const.ACTION.BIND_BANK_CARD
						// before this screen closes.
						LocalBroadcastManager
								.getInstance(BindBankCardActivity.this)
								.sendBroadcast(
										new Intent(
												Const.ACTION.BIND_BANK_CARD));
						BindBankCardActivity.this.finish();
					} else {

						// Shows the returned ret_msg with a retry prompt appended; a missing
						// message prints as "null".
						Toast.makeText(JedApp.getContext(),
								retMsg + ", 请重试", Toast.LENGTH_SHORT).show();
					}

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the row's name TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nameTV;

		public ViewHolder(View view) {
			nameTV = (TextView) view.findViewById(R.id.tv_region_name);
		}
	}

	/**
	 * Reads the activity's regionList by reference, so changes made by getRegion show after
	 * notifyDataSetChanged.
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
			// A new row is inflated only when no recycled view is offered; its holder is kept in
			// the view tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_view_item_region, null);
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
}
