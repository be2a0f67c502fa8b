/*
 * Splash screen that fades in a loading image and routes the user when the animation ends. A
 * logged-out user goes straight to HomeActivity. For a logged-in user, profile data is fetched
 * from the server and cached in PrefUtils together with a per-day open counter, then the user is
 * sent to gesture unlock, gesture setup or home according to the stored lock settings. If the
 * fetch reports failure, both the in-memory and the stored login are cleared and home is opened;
 * each routing branch finishes this activity.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.gesture.OpenLockActivity;
import com.p2p.jed.gesture.SetLockActivity;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.LoadingRes;
import com.p2p.jed.util.DateUtils;
import com.p2p.jed.util.PrefUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载页
 */
public class LoadingActivity extends Activity {

	private static final String TAG = LoadingActivity.class.getSimpleName();

	private ImageView loadingTxtIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);

		loadingTxtIV = (ImageView) findViewById(R.id.iv_loading_txt);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		loadingTxtIV.setVisibility(View.VISIBLE);
		loadingTxtIV.startAnimation(fadeInAnimation);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Const.USER.IS_LOGIN is the in-memory login flag; the stored flag is checked
				// later in showSetGesture.
				if (Const.USER.IS_LOGIN) {
					getUserInfo();
				} else {
					startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
					finish();
				}
			}
		});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Const.USER.ID);
		VolleyUtils.post(this, Const.URL.GET_USER_INFO, params,
				new VolleyUtils.ProgressListener() {

			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				LoadingRes loadingRes = new Gson().fromJson(resStr, LoadingRes.class);
				// Profile data is cached before routing, so screens opened next read current
				// values from PrefUtils.
				if (loadingRes.isSuccess()) {
					setUserInfo(loadingRes);
					showSetGesture();
				} else {
					Const.USER.logout();
					PrefUtils.logout();
					startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
					finish();
				}
			}
		}, null, false);
	}

	private void setUserInfo(LoadingRes loadingRes) {
		PrefUtils.setAvatarUrl(loadingRes.getAvatarUrl());
		PrefUtils.setIdCardCode(loadingRes.getIdCardCode());
		PrefUtils.setIsRealName(loadingRes.isRealName());
		PrefUtils.setMobileNo(loadingRes.getMobileNo());
		PrefUtils.setNickname(loadingRes.getNickName());
		PrefUtils.setRealName(loadingRes.getRealName());
		PrefUtils.setTodayIncome(loadingRes.getTodayIncome());
		PrefUtils.setUnreadMsgNum(loadingRes.getUnreadMsgNum());

		// Daily open counter: the same date increments it and a new date stores that date with
		// count 1. Example: the third launch on one day stores 3, and the first launch on a later
		// day stores 1. HomeActivity shows the red dot only when the count is 1.
		String today = DateUtils.getDateStr(new Date(), "yyyy-MM-dd");
		Log.d(TAG, "today = " + today);
		if (today.equals(PrefUtils.getToday())) {
			int openCnt = PrefUtils.getTodayOpenCnt() + 1;
			Log.d(TAG, "today open count = " + openCnt);
			PrefUtils.setTodayOpenCnt(openCnt);
		} else {
			PrefUtils.setToday(today);
			PrefUtils.setTodayOpenCnt(1);
		}
	}

	/**
	 * 判断显示设置手势密码页面还是主页
	 */
	private void showSetGesture() {

		// The three inner branches cover every combination of the lock-set and lock-switch flags.
		if (PrefUtils.getIsLogin()) {
			if (PrefUtils.getSetedLock() && PrefUtils.getGestureLockStatus()) {
				// 已登录且已设置手势密码且手势密码开关打开，跳转至手势解锁界面
				Intent intent = new Intent(LoadingActivity.this, OpenLockActivity.class);
				startActivity(intent);
				finish();
			} else if (!PrefUtils.getSetedLock()) {
				// 已登录但没有设置手势密码，跳转至手势密码设置界面
				Intent intent = new Intent(LoadingActivity.this, SetLockActivity.class);
				startActivity(intent);
				finish();
			} else if (!PrefUtils.getGestureLockStatus()) {
				// 已登录且已设置手势密码但手势密码开关关闭，跳转至主页
				Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			// 未登录跳转至主页
			startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
			finish();
		}
	}
}
