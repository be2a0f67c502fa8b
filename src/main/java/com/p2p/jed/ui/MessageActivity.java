/*
 * Shows the user's messages in a pull-to-refresh list with an empty view, loading them from
 * GET_MSG_LIST when created. Tapping a message marks an unread one as read both locally and on the
 * server, then opens MessageDetailActivity with the message as an extra. mList is the same list
 * the adapter displays, so every change goes through it followed by notifyDataSetChanged.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.adapter.MessageAdapter;
import com.p2p.jed.model.Message;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.MsgListRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {

	private static final String TAG = MessageActivity.class.getSimpleName();

	private PullToRefreshListView messagePLV;

	private List<Message> mList;
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initTopBar("返回", "我的消息");

		// This instance is handed to the adapter, so it must be changed in place and never
		// replaced.
		mList = new ArrayList<Message>();

		messagePLV = (PullToRefreshListView) findViewById(R.id.plv_message);
		View emptyTV = findViewById(R.id.tv_empty);
		messagePLV.setEmptyView(emptyTV);
		ListView listView = messagePLV.getRefreshableView();
		mAdapter = new MessageAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message message = (Message) parent.getItemAtPosition(position);
				// Read state is taken from the display text; the local change is made without
				// waiting for the server's response.
				if (message.getStatusText().equals("未读")) {
					message.setStatusText("已读");
					updateMsgStatus(message);
					mAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
				// MessageDetailActivity reads this back with getSerializableExtra under the same
				// key.
				intent.putExtra("message", message);
				startActivity(intent);
			}
		});

		getMsgList();
	}

	private void getMsgList() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(this, Const.URL.GET_MSG_LIST, params,
				new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				MsgListRes res = new Gson().fromJson(resStr, MsgListRes.class);
				if (res.isSuccess()) {
					List<Message> tempList = res.getMsgList();
					// A null list leaves the items unchanged; otherwise results are appended to
					// mList, not swapped in.
					if (tempList != null) {
						mList.addAll(tempList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, null);
	}

	private void updateMsgStatus(Message message) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		params.put("msgId", String.valueOf(message.getId()));
		VolleyUtils.post(this, Const.URL.UPDATE_MSG_STATUS, params,
				new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				// The response is only logged; the local status has already changed.
				Log.d("tag", "resStr = " + resStr);
			}
		}, null);
	}
}
