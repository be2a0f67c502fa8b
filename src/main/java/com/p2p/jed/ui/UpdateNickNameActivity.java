/*
 * Lets the user rename themselves; the nickname kept in prefs is overwritten only after the server
 * reports success, and the screen then closes. The screen builds its own top bar, so the 返回 and 保存
 * labels both route through onClick. An empty entry is rejected with a toast before anything is
 * sent.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the nickname stored in prefs for editing; 保存 sends the typed one to the server.
 */
public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = UpdateNickNameActivity.class.getSimpleName();

	private EditText nicknameET;
	/**
	 * Holds the stored nickname after onCreate and the typed one after each save attempt; the
	 * reply callback reads this field.
	 */
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);

		nicknameET = (EditText) findViewById(R.id.et_nickname);
		nicknameET.clearFocus();
		nickName = PrefUtils.getNickname();
		if (!TextUtils.isEmpty(nickName)) {
			nicknameET.setText(nickName);
		}
		initTopBar();
	}

	/**
	 * Unlike the two-argument initTopBar used by the other screens, this version also fills in the
	 * right-hand label and wires it to onClick.
	 */
	private void initTopBar() {
		TextView leftTV = (TextView) findViewById(R.id.tv_left);
		TextView centerTV = (TextView) findViewById(R.id.tv_center);
		TextView rightTV = (TextView) findViewById(R.id.tv_right);

		leftTV.setText("返回");
		centerTV.setText("昵称");
		rightTV.setText("保存");

		leftTV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			this.finish();
			break;
		case R.id.tv_right:
			updateNickname();
			break;
		}
	}

	private void updateNickname() {
		nickName = nicknameET.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else {
			if(nickName.equals(PrefUtils.getNickname())){
				finish();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Const.USER.ID);
			params.put("nickName", nickName);
			VolleyUtils.post(this, Const.URL.UPDATE_NICKNAME, params, new VolleyUtils.ProgressListener() {

				@Override
				public void process(String resStr) {
					Log.d(TAG, "resStr = " + resStr);
					BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
					// Prefs change only on a successful reply; a failed reply shows nothing and
					// keeps the screen open.
					if (baseRes.isSuccess()) {
						PrefUtils.setNickname(nickName);
						finish();
					}
				}
			}, null);
		}
	}
}
