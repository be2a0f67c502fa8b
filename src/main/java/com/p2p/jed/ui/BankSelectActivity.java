/*
 * Screen that lets the user pick a bank and returns the choice to the caller. onCreate reads a
 * type from the launching intent: B2BBANK and B2CDEBITBANK use lists built locally by initData,
 * while BINDBANK starts with an empty list that getBanks fills from the server. The same bankList
 * instance backs the adapter and the click handler. A tap sends back the bank code, bank name and
 * row position as the result, then finishes.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.BankAdapter;
import com.p2p.jed.model.Bank;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.VolleyUtils.ProgressListener;
import com.p2p.jed.net.model.BankRes;

import java.util.ArrayList;
import java.util.List;

public class BankSelectActivity extends Activity {
	private final static String TAG = BankSelectActivity.class.getSimpleName();
	public static final String BANK_TYPE = "bankType";
	public static final String SELECTED_ITEM = "selectedItem";

	/**
	 * bankList is the list currently shown; b2bBanks and b2cDebitBanks are only created by
	 * initData.
	 */
	private List<Bank> bankList, b2bBanks, b2cDebitBanks;
	private BankAdapter mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_select);
		initTopBar();

		Intent intent = getIntent();
		String type = intent.getStringExtra(BANK_TYPE);
		// The value is -1 when the caller passes no previous selection, and it goes straight to
		// the adapter.
		int selectedItem = intent.getIntExtra(SELECTED_ITEM, -1);

		if ("B2BBANK".equals(type)) {
			// initData must run first because it creates both lists, which are null before that.
			initData();
			bankList = b2bBanks;
		} else if ("B2CDEBITBANK".equals(type)) {
			initData();
			bankList = b2cDebitBanks;
		} else if ("BINDBANK".equals(type)) {//动态获取绑卡银行
			// The empty list must exist before the adapter is built, because getBanks later adds
			// into this same instance and then notifies the adapter.
			bankList = new ArrayList<Bank>();
			getBanks();
		}

		mListView = (ListView) findViewById(R.id.lv_bank);

		mAdapter = new BankAdapter(this, bankList, selectedItem);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes bankList directly, so in the BINDBANK case it refers to
				// rows appended from the server response.
				Bank bank = bankList.get(position);
				Intent data = new Intent();
				data.putExtra("bankCode", bank.getBankCode());
				data.putExtra("bankName", bank.getBankName());
				// The row position goes back under SELECTED_ITEM, the same key onCreate reads,
				// which lets a caller pass it in again on the next launch.
				data.putExtra(SELECTED_ITEM, position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void getBanks() {
		VolleyUtils.post(this, Const.URL.GET_BANKS, null,
				new ProgressListener() {

					@Override
					public void process(String resStr) {
						Log.d(TAG, "resStr = " + resStr);
						BankRes res = new Gson().fromJson(resStr,BankRes.class);
						// A null or empty list leaves bankList untouched; otherwise the banks are
						// appended and the adapter is told to redraw.
						List<Bank> tempList=res.getBanks();
						if(tempList!=null&&tempList.size()>0){
							bankList.addAll(tempList);
							mAdapter.notifyDataSetChanged();
						}
					}

				}, null);
	}

	/**
	 * Builds both static lists from shared Bank instances, giving 13 debit banks and 18 B2B banks.
	 * The order of the add calls sets the display order, and therefore the position returned.
	 */
	private void initData() {
		b2bBanks = new ArrayList<Bank>();
		b2cDebitBanks = new ArrayList<Bank>();

		Bank icbcBank = new Bank("ICBC", "中国工商银行");
		Bank cmbBank = new Bank("CMB", "招商银行");
		Bank abcBank = new Bank("ABC", "中国农业银行");
		Bank ccbBank = new Bank("CCB", "中国建设银行");
		Bank cmbcBank = new Bank("CMBC", "中国民生银行");
		Bank spdbBank = new Bank("SPDB", "浦发银行");
		Bank gdbBank = new Bank("GDB", "广发银行");
		Bank hxbBank = new Bank("HXB", "华夏银行");
		Bank psbcBank = new Bank("psbc", "邮储银行");
		Bank bocBank = new Bank("BOC", "中国银行");
		Bank cebBank = new Bank("CEB", "光大银行");
		Bank beaBank = new Bank("BEA", "东亚银行");

		Bank cibBank = new Bank("CIB", "兴业银行");
		Bank sdbBank = new Bank("SDB", "深圳发展银行");
		Bank commBank = new Bank("COMM", "交通银行");
		Bank citicBank = new Bank("CITIC", "中信银行");
		Bank hsbBank = new Bank("HSB", "徽商银行");
		Bank bhbBank = new Bank("BHB", "河北银行");
		Bank tccbBank = new Bank("TCCB", "天津银行");

		b2cDebitBanks.add(icbcBank);
		b2cDebitBanks.add(cmbBank);
		b2cDebitBanks.add(abcBank);
		b2cDebitBanks.add(ccbBank);
		b2cDebitBanks.add(cmbcBank);
		b2cDebitBanks.add(spdbBank);
		b2cDebitBanks.add(gdbBank);
		b2cDebitBanks.add(hxbBank);
		b2cDebitBanks.add(psbcBank);
		b2cDebitBanks.add(bocBank);
		b2cDebitBanks.add(cebBank);
		b2cDebitBanks.add(beaBank);
		b2cDebitBanks.add(cibBank);

		b2bBanks.add(beaBank);
		b2bBanks.add(cmbBank);
		b2bBanks.add(icbcBank);
		b2bBanks.add(abcBank);
		b2bBanks.add(ccbBank);
		b2bBanks.add(cmbcBank);
		b2bBanks.add(cibBank);
		b2bBanks.add(spdbBank);
		b2bBanks.add(sdbBank);
		b2bBanks.add(gdbBank);
		b2bBanks.add(commBank);
		b2bBanks.add(hxbBank);
		b2bBanks.add(bocBank);
		b2bBanks.add(citicBank);
		b2bBanks.add(cebBank);
		b2bBanks.add(hsbBank);
		b2bBanks.add(bhbBank);
		b2bBanks.add(tccbBank);

	}

	private void initTopBar() {
		TextView leftTV = (TextView) findViewById(R.id.tv_left);
		TextView centerTV = (TextView) findViewById(R.id.tv_center);
		leftTV.setText("返回");
		centerTV.setText("选择银行");
		leftTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Backing out still reports RESULT_OK but without a data intent, so the caller
				// must treat missing extras as no selection.
				setResult(RESULT_OK);
				finish();
			}

		});
	}
}
