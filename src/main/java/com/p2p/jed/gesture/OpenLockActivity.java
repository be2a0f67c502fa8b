/*
 * Checks a drawn gesture against the saved one. onCreate loads the saved indexes and arms the lock
 * view only when more than one is stored. A correct pattern leads to the set-lock screen when the
 * reset extra was given, otherwise to the home screen. When the view's tries run out, countDown
 * starts a timer whose ticks reach mHandler on the main thread; the zero tick restores the tries
 * and the hint. The forget link logs out and clears the stored pattern.
 */
package com.p2p.jed.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.gesture.util.LockUtil;
import com.p2p.jed.gesture.widget.CustomLockView;
import com.p2p.jed.ui.HomeActivity;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.util.PrefUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OpenLockActivity extends BaseActivity {
	private static final String TAG = OpenLockActivity.class.getSimpleName();

	/**
	 * 从设置密码页跳转过来时所带的Extra
	 */
	public static final String KEY_RESET = "reset";

	/**
	 * 是否由设置密码页跳转过来
	 */
	private boolean isReset = false;

	/** 手势锁控件 */
	private CustomLockView mLockView;

	/**
	 * Saved pattern indexes; their length decides whether the lock view is armed.
	 */
	private int mIndexs[];

	private TextView warnTV;
	private Timer mTimer;
	private static final int DEFAULT_ERROR_TIME = 3;
	private static final int START_NUMBER = 30;
	/**
	 * Seconds left in the current lockout. It is decremented on the timer thread and reset on the
	 * main thread at the zero tick, so the next lockout again starts from 30.
	 */
	private int number = START_NUMBER;
	private Animation mShakeAnim;
	/**
	 * False during a lockout. Both listener callbacks check it first, so a pattern drawn while
	 * locked only shakes the hint.
	 */
	private boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginlock);

		isReset = getIntent().getBooleanExtra(KEY_RESET, false);

		/* 晃动动画 */
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		initView();

		/* 读取已保存的手势密码并初始化LockView */
		mIndexs = LockUtil.getPwd(OpenLockActivity.this);
		// Relies on getPwd returning a non-null array, since its length is read here and below.
		Log.d(TAG, "mIndexs =" + mIndexs + "/" + mIndexs.length);

		// With one stored index or none, no listener is attached and drawing does nothing on this
		// screen.
		if (mIndexs.length > 1) {
			mLockView = ((CustomLockView) findViewById(R.id.cl));
			mLockView.setmIndexs(mIndexs);
			mLockView.setErrorTimes(DEFAULT_ERROR_TIME);
			/* 代表输入密码 */
			mLockView.setStatus(1);
			mLockView.setShow(false);
			mLockView.setOnCompleteListener(new CustomLockView.OnCompleteListener() {

				public void onError() {
					Log.d(TAG, "onError...");
					if (!isActive) {
						warnTV.startAnimation(mShakeAnim);
					} else if (mLockView.getErrorTimes() > 0) {
						warnTV.setText("密码错误，还可以再输入" + mLockView.getErrorTimes() + "次");
						warnTV.setTextColor(getResources().getColor(R.color.red));
					} else {
						countDown();
					}
				}

				public void onComplete(int[] ins) {
					Log.d(TAG, "onComplete...");

					if (!isActive) {
						warnTV.startAnimation(mShakeAnim);
					} else {
						if (isReset) {
							Intent intent = new Intent(OpenLockActivity.this, SetLockActivity.class);
							intent.putExtra(KEY_RESET, true);
							// Hands this screen's result target to the set-lock screen, so a
							// result it sets reaches whoever started this one.
							intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(OpenLockActivity.this, HomeActivity.class);
							// If the home screen is already in the task, the screens above it are
							// cleared rather than a second copy stacked.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

					}
				}

			});
		}

	}

	/**
	 * Ticks every second after a one second delay, sending 30, 29 and so on down to 0. The value
	 * is decremented before it is sent, and the task stops after the zero tick, which arrives about
	 * 31 seconds in and ends the lockout.
	 */
	private void countDown() {
		isActive = false;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.arg1 = number--;
				if (message.arg1 <= 0) {
					cancel();
				}
				mHandler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	/**
	 * Created on the main thread without a looper argument. Ticks sent from the timer thread are
	 * therefore handled on the main thread, where the views can be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int number = msg.arg1;
			// Nonzero ticks show the seconds left. The zero tick ends the lockout, restores three
			// tries and the default hint, and disposes of the timer.
			if (number > 0) {
				warnTV.setText("请" + msg.arg1 + "秒后，重试...");
			} else {
				isActive = true;
				OpenLockActivity.this.number = START_NUMBER;
				mLockView.setErrorTimes(DEFAULT_ERROR_TIME);
				warnTV.setText("绘制解锁图案");
				warnTV.setTextColor(getResources().getColor(R.color.white));
				mTimer.cancel();
				mTimer = null;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the timer so no ticks are posted after the screen is gone, and drops a tick
		// already posted, which would find no timer to cancel.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		/* 提示文字 */
		warnTV = (TextView) getViewById(R.id.tvWarn);
		findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLockActivity.this, LoginActivity.class);
				// Starts login in a fresh task, clearing this one, before the session and the
				// saved pattern are wiped.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				// 清空用户数据
				Const.USER.logout();
				PrefUtils.logout();

				// 清除手势密码
				PrefUtils.setSetedLock(false);
				LockUtil.clearPwd(OpenLockActivity.this.getApplicationContext());
				finish();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so Activity's default key
		// handling is skipped on this screen.
		return false;
	}
}
