/*
 * Lists the current user's red packets in a single request made when the screen opens. The adapter
 * wraps packetList, so the response handler appends to that list and notifies the adapter; there
 * is no paging or refresh.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.RedPacketAdapter;
import com.p2p.jed.model.RedPacket;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.MyRedPacketsRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRedPacketActivity extends BaseActivity {
	
	private static final String TAG = MyRedPacketActivity.class.getSimpleName();
	private ListView mListView;
	private RedPacketAdapter mAdapter;
	private List<RedPacket> packetList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_red_packet);
		initTopBar("返回", "优惠红包");
		
		mListView = (ListView)findViewById(R.id.lv_red_packet);
		// The adapter holds this same list, so it must be changed in place and followed by
		// notifyDataSetChanged rather than replaced.
		packetList = new ArrayList<RedPacket>();
		mAdapter = new RedPacketAdapter(this, packetList);
		mListView.setAdapter(mAdapter);
		
		View emptyView = findViewById(R.id.tv_empty);
		// The empty view shows while the list has no rows, including before the response arrives
		// and after a failed request.
		mListView.setEmptyView(emptyView);
		
		getMyRedPackets();
	}
	
	private void getMyRedPackets(){
		String url = Const.URL.GET_NORMAL_PACKETS;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(MyRedPacketActivity.this, url, params, new VolleyUtils.ProgressListener() {
			
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				
				MyRedPacketsRes res = new Gson().fromJson(resStr, MyRedPacketsRes.class);
				// A failed result or a null packet list leaves the list as it was and shows no
				// message.
				if(res.isSuccess()){
					List<RedPacket> tempList = res.getPackets();
					if(tempList != null){
						packetList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, null);
	}
	
}
