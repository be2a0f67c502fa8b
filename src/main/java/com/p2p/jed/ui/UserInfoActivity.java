/*
 * Profile screen: onCreate binds the views and makes this activity the click handler of every row.
 * onResume fills the views from PrefUtils each time the screen comes back into view, so values
 * changed on other screens show up on return. onClick sends each row to another screen, or logs
 * out.
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;

/**
 * 用户信息：头像、昵称、手机号、实名状态；进入昵称、实名认证、修改绑定手机、手势密码；退出登录
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView avatarIV;
	private TextView nicknameTV;
	private TextView mobileNoTV;
	private TextView realNameTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initTopBar("返回", "个人信息");

		avatarIV = (ImageView) findViewById(R.id.iv_avatar);
		nicknameTV = (TextView) findViewById(R.id.tv_nickname);
		mobileNoTV = (TextView) findViewById(R.id.tv_mobile_no);
		realNameTV = (TextView) findViewById(R.id.tv_real_name);

		findViewById(R.id.ll_nickname).setOnClickListener(this);
		findViewById(R.id.ll_real_name).setOnClickListener(this);
		findViewById(R.id.ll_mobile_no).setOnClickListener(this);
		findViewById(R.id.ll_gesture_lock).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从昵称、修改手机号等页面返回时刷新
		ImageLoader.getInstance().displayImage(PrefUtils.getAvatarUrl(), avatarIV);
		nicknameTV.setText(PrefUtils.getNickname());
		String mobileNo = PrefUtils.getMobileNo();
		// An empty or missing number shows as blank; any other number goes through
		// StringUtils.getOmitMobileNo before it is displayed.
		mobileNoTV.setText(TextUtils.isEmpty(mobileNo) ? "" : StringUtils.getOmitMobileNo(mobileNo));
		realNameTV.setText(PrefUtils.isRealName() ? "已认证" : "未认证");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nickname:
			startActivity(new Intent(this, UpdateNickNameActivity.class));
			break;
		case R.id.ll_real_name:
			startActivity(new Intent(this, RealNameActivity.class));
			break;
		// The mobile row opens CheckPwdActivity first, not an edit screen directly.
		case R.id.ll_mobile_no:
			startActivity(new Intent(this, CheckPwdActivity.class));
			break;
		case R.id.ll_gesture_lock:
			startActivity(new Intent(this, UpdateGestureLockActivity.class));
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * Const.USER and PrefUtils are both logged out before the local LOGOUT broadcast goes out, so
	 * any receiver that reads them already sees the logged-out state; then this screen closes.
	 */
	private void logout() {
		Const.USER.logout();
		PrefUtils.logout();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.LOGOUT));
		finish();
	}
}
