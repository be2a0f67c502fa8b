package com.p2p.jed.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;
import com.p2p.jed.gesture.util.LockUtil;
import com.p2p.jed.gesture.widget.CustomLockView;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.util.PrefUtils;

import java.util.Arrays;

/**
 * Sets the gesture: draw it, then draw it again to confirm; a different second drawing starts
 * over. The confirmed pattern is saved and the lock turned on. Started for a result (login) it
 * answers RESULT_OK; started plainly (loading page) it opens HomeActivity itself; in the reset
 * flow (KEY_RESET, result forwarded from OpenLockActivity) it answers RESULT_OK, or RESULT_OK with
 * giveUp=true when the user leaves without setting.
 */
public class SetLockActivity extends BaseActivity {

	private CustomLockView mLockView;
	private TextView tipTV;
	private boolean isReset;
	/** The first drawing, waiting for its confirmation; null while none is drawn. */
	private int[] firstIndexs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_lock);
		isReset = getIntent().getBooleanExtra(OpenLockActivity.KEY_RESET, false);

		TextView leftTV = (TextView) findViewById(R.id.tv_left);
		leftTV.setText(isReset ? "放弃" : "返回");
		leftTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_center)).setText("设置手势密码");
		tipTV = (TextView) findViewById(R.id.tv_tip);
		mLockView = (CustomLockView) findViewById(R.id.cl);
		mLockView.setOnCompleteListener(new CustomLockView.OnCompleteListener() {

			@Override
			public void onComplete(int[] indexs) {
				if (firstIndexs == null) {
					firstIndexs = indexs;
					showTip("请再次绘制解锁图案", R.color.white);
				} else if (Arrays.equals(firstIndexs, indexs)) {
					save(indexs);
				} else {
					firstIndexs = null;
					showTip("两次绘制不一致，请重新绘制", R.color.red);
				}
			}

			@Override
			public void onError() {
				showTip("至少连接" + CustomLockView.MIN_POINTS + "个点，请重新绘制", R.color.red);
			}
		});
	}

	private void showTip(String tip, int colorId) {
		tipTV.setText(tip);
		tipTV.setTextColor(getResources().getColor(colorId));
	}

	private void save(int[] indexs) {
		LockUtil.setPwd(this, indexs);
		PrefUtils.setSetedLock(true);
		PrefUtils.setGestureLockStatus(true);
		Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
		if (!isReset && getCallingActivity() == null) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isReset) {
			Intent data = new Intent();
			data.putExtra("giveUp", true);
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}
}
