/*
 * Shows one message's title, date and body, taken from the "message" extra that MessageActivity
 * puts in the intent.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;
import com.p2p.jed.model.Message;

public class MessageDetailActivity extends BaseActivity {

	private TextView titleTV;
	private TextView dateTV;
	private TextView contentTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initTopBar("返回", "消息详情");

		titleTV = (TextView) findViewById(R.id.tv_title);
		dateTV = (TextView) findViewById(R.id.tv_date);
		contentTV = (TextView) findViewById(R.id.tv_content);

		// The key must match MessageActivity's putExtra; the extra has to be present, since its
		// fields are read at once.
		Message message = (Message) getIntent().getSerializableExtra("message");
		titleTV.setText(message.getTitle());
		dateTV.setText(message.getShowDate());
		contentTV.setText(message.getContent());
	}
}
