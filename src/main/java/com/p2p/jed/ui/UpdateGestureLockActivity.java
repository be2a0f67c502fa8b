/*
 * Settings screen for the gesture lock. A toggle turns the lock on or off by writing its status to
 * prefs, and a row opens OpenLockActivity with KEY_RESET set. When that screen returns, its result
 * is reported with a toast.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.gesture.OpenLockActivity;
import com.p2p.jed.util.PrefUtils;

public class UpdateGestureLockActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = UpdateGestureLockActivity.class.getSimpleName();
	private static final int REQUEST_CODE_RESET = 1;
	private ToggleButton gestureTB;
	private LinearLayout resetGestureLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_gesture_lock);
		
		initTopBar("返回", "手势密码");
		gestureTB = (ToggleButton)findViewById(R.id.tb_gesture);
		resetGestureLL = (LinearLayout)findViewById(R.id.ll_reset_gesture);
		
		// The toggle is set from prefs before its listener is attached, so this initial sync does
		// not write the status back.
		boolean status = PrefUtils.getGestureLockStatus();
		Log.d(TAG, "status = " + status);
		gestureTB.setChecked(status);
		
		gestureTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "isChecked = " + isChecked);
				PrefUtils.setGestureLockStatus(isChecked);
			}
		});
		
		resetGestureLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_reset_gesture:
			resetGesture();
			break;
		}
	}

	private void resetGesture() {
		Intent intent = new Intent(this,OpenLockActivity.class);
		intent.putExtra(OpenLockActivity.KEY_RESET, true);
		// The outcome returns to onActivityResult under REQUEST_CODE_RESET.
		startActivityForResult(intent, REQUEST_CODE_RESET);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_RESET:
			// RESULT_OK with no data shows the success toast, and RESULT_OK with giveUp true shows
			// the give-up toast. Any other result, or data without giveUp, shows nothing.
			if(resultCode == RESULT_OK){
				if(data == null){
					Toast.makeText(JedApp.getInstance(), "手势密码修改成功", Toast.LENGTH_SHORT).show();
				}else{
					boolean giveUp = data.getBooleanExtra("giveUp", false);
					if(giveUp){
						Toast.makeText(JedApp.getInstance(), "放弃修改手势密码", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
}
