/*
 * Sends user feedback. The send button is enabled only while the content field has text, and the
 * contact field is optional and may be sent empty. On a tap, feedback posts the uid, the message
 * and the contact. A success shows a confirmation and closes the screen, and a failure shows the
 * server's tip and keeps the entered text.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = FeedBackActivity.class.getSimpleName();
	
	private EditText contentET;
	private EditText contactET;
	private Button feedBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initTopBar("返回", "意见反馈");
		
		contentET = (EditText) findViewById(R.id.et_content);
		contactET = (EditText) findViewById(R.id.et_contact);
		feedBtn = (Button) findViewById(R.id.btn_feed);
		
		contentET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the content field is watched, so an empty contact field never blocks
				// sending.
				if(contentET.getText().length() <= 0) {
					feedBtn.setEnabled(false);
				} else {
					feedBtn.setEnabled(true);
				}
			}
		});
		
		feedBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feed:
			feedback();
			break;

		default:
			break;
		}
	}
	
	private void feedback() {
		String content = contentET.getText().toString();
		String contact = contactET.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		// The server parameter for the body is "message", filled from the content field.
		params.put("message", content);
		params.put("contact", contact);
		
		VolleyUtils.post(this, Const.URL.FEEDBACK, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
				if (baseRes.isSuccess()) {
					Toast.makeText(FeedBackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
					// The screen closes only on success, so the user can retry after a failure
					// without retyping.
					FeedBackActivity.this.finish();
				} else {
					Toast.makeText(FeedBackActivity.this, baseRes.getTip(), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}
}
