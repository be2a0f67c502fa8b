/*
 * Shows the user-center screen: it switches between a logged-out prompt and a profile block, fills
 * the profile from PrefUtils, and sends each menu tap to an activity. State comes from two places.
 * The Const.USER.IS_LOGIN flag decides what is shown and where taps go, while PrefUtils supplies
 * the stored nickname, mobile number, avatar, real-name flag and unread count. After onCreateView
 * binds the views, onActivityCreated fills the profile and registers a local broadcast receiver
 * for login and logout plus a preference listener; onDestroy removes both. Login or logout
 * broadcasts redraw the red dot and the whole profile, while a single preference edit updates only
 * the matching view.
 */
package com.p2p.jed.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.ui.LoginActivity;
import com.p2p.jed.ui.MessageActivity;
import com.p2p.jed.ui.MyApplyActivity;
import com.p2p.jed.ui.MyFundActivity;
import com.p2p.jed.ui.MyInvestActivity;
import com.p2p.jed.ui.MyRedPacketActivity;
import com.p2p.jed.ui.P2pRepaymentActivity;
import com.p2p.jed.ui.SettingActivity;
import com.p2p.jed.ui.UserInfoActivity;
import com.p2p.jed.util.PrefUtils;
import com.p2p.jed.util.StringUtils;

/**
 * 用户中心
 */
public class UserFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = UserFragment.class.getSimpleName(); 
	
	/**
	 * View references are set only in onCreateView; the receiver and preference listener read
	 * them, which is why both are registered later, in onActivityCreated.
	 */
	private RelativeLayout messageRL;
	private ImageView redDotIV;
	private LinearLayout unLoginLL;
	private LinearLayout profileLL;
	private RoundedImageView avatarRIV;
	private TextView usernameTV;
	private ImageView idCardIV;
	private TextView mobileNoTV;
	
	/**
	 * Menu entries all use this fragment as click listener and are told apart by view id in
	 * onClick.
	 */
	private LinearLayout myFundLL;
	private LinearLayout myInvestLL;
	private LinearLayout myApplyLL;
	private LinearLayout p2pRepaymentLL;
	private LinearLayout redPacketLL;
	private LinearLayout settingLL;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, null);
		
		messageRL = (RelativeLayout) view.findViewById(R.id.rl_message);
		redDotIV = (ImageView) view.findViewById(R.id.iv_red_dot);
		messageRL.setOnClickListener(this);
		
		unLoginLL = (LinearLayout) view.findViewById(R.id.ll_unlogin);
		profileLL = (LinearLayout) view.findViewById(R.id.ll_user_profile);
		
		avatarRIV = (RoundedImageView) view.findViewById(R.id.riv_avatar);
		usernameTV = (TextView) view.findViewById(R.id.tv_username);
		idCardIV = (ImageView) view.findViewById(R.id.iv_id_card);
		mobileNoTV = (TextView) view.findViewById(R.id.tv_mobile_no);
		
		myFundLL = (LinearLayout) view.findViewById(R.id.ll_my_fund);
		myInvestLL = (LinearLayout) view.findViewById(R.id.ll_my_invest);
		myApplyLL = (LinearLayout) view.findViewById(R.id.ll_my_apply);
		p2pRepaymentLL = (LinearLayout) view.findViewById(R.id.ll_p2p_repayment);
		redPacketLL = (LinearLayout) view.findViewById(R.id.ll_red_packet);
		settingLL = (LinearLayout) view.findViewById(R.id.ll_setting);
		
		// Both the profile block and the logged-out prompt take clicks, but updateLoginProfile
		// keeps only one of them visible at a time.
		profileLL.setOnClickListener(this);
		unLoginLL.setOnClickListener(this);
		myFundLL.setOnClickListener(this);
		myInvestLL.setOnClickListener(this);
		myApplyLL.setOnClickListener(this);
		p2pRepaymentLL.setOnClickListener(this);
		redPacketLL.setOnClickListener(this);
		settingLL.setOnClickListener(this);
		
		Log.d(TAG, "unReadMsgNum = " + PrefUtils.getUnreadMsgNum());
		// Sets the dot from the stored count right away, before any login or logout broadcast can
		// arrive.
		updateRedDot();
		return view;
	}
	
	/**
	 * The dot shows only when logged in and the stored unread count is positive; for example, a
	 * count of 3 while logged out still hides it.
	 */
	private void updateRedDot(){
		if(Const.USER.IS_LOGIN && PrefUtils.getUnreadMsgNum() > 0){
			redDotIV.setVisibility(View.VISIBLE);
		} else {
			redDotIV.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills the profile once at start; later changes arrive through the receiver and the
		// listener registered next.
		updateLoginProfile();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION.LOGIN);
		intentFilter.addAction(Const.ACTION.LOGOUT);
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(mReceiver, intentFilter);
		// Only the keys handled in sharedChangeListener get a live update; other preference
		// changes are ignored by this screen.
		PrefUtils.getPrefs().registerOnSharedPreferenceChangeListener(sharedChangeListener);
	}
	
	@Override
	public void onDestroy() {
		// Undoes both registrations from onActivityCreated, so neither callback runs against this
		// fragment after it is destroyed.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mReceiver);
		PrefUtils.getPrefs().unregisterOnSharedPreferenceChangeListener(sharedChangeListener);
		super.onDestroy();
	}
	
	/**
	 * Held in a field because SharedPreferences keeps registered listeners only weakly reachable;
	 * an inline anonymous listener could be collected and stop firing.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener sharedChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			
			// Each branch refreshes one view for one key; the unread count key is not handled, so
			// the red dot does not react to it here.
			if(key.equals(PrefUtils.KEY_AVATAR_URL)){
				ImageLoader.getInstance().displayImage(PrefUtils.getAvatarUrl(), avatarRIV);
			} else if(key.equals(PrefUtils.KEY_NICK_NAME)){
				usernameTV.setText(PrefUtils.getNickname());
			} else if(key.equals(PrefUtils.KEY_MOBILE_NO)){
				String mobileNo = PrefUtils.getMobileNo();
				// getOmitMobileNo needs at least 11 characters, so an empty value, as after logout
				// removes the key, is skipped and the old text stays.
				if(!TextUtils.isEmpty(mobileNo)){
					mobileNoTV.setText(StringUtils.getOmitMobileNo(mobileNo));
				}
			}
		}
	};
	
	/**
	 * 更新登录后详细信息
	 */
	private void updateLoginProfile(){
		// Visibility follows the Const.USER.IS_LOGIN flag, not the stored isLogin preference.
		if(Const.USER.IS_LOGIN){
			unLoginLL.setVisibility(View.GONE);
			profileLL.setVisibility(View.VISIBLE);
			
			String avatarUrl = PrefUtils.getAvatarUrl();
			if(!TextUtils.isEmpty(avatarUrl)){
				ImageLoader.getInstance().displayImage(avatarUrl, avatarRIV);
			}
			
			usernameTV.setText(PrefUtils.getNickname());
			// The ID-card badge appears only when the stored real-name flag is true.
			if(PrefUtils.isRealName()){
				idCardIV.setVisibility(View.VISIBLE);
			} else {
				idCardIV.setVisibility(View.GONE);
			}
			mobileNoTV.setText(StringUtils.getOmitMobileNo(PrefUtils.getMobileNo()));
		} else {
			unLoginLL.setVisibility(View.VISIBLE);
			profileLL.setVisibility(View.GONE);
		}
	}
	
	// 广播事件
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to these two actions; both lead to the same full
			// refresh of dot and profile.
			if (intent.getAction().equals(Const.ACTION.LOGIN)
					|| intent.getAction().equals(Const.ACTION.LOGOUT)) {
				updateRedDot();
				updateLoginProfile();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Stays null for an id with no case, so nothing is started.
		Intent intent = null;
		switch (v.getId()) {
		// Each gated entry opens the login screen instead when the login flag is false.
		case R.id.ll_red_packet:// 我的红包
			if(Const.USER.IS_LOGIN){
				intent = new Intent(getActivity(), MyRedPacketActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.rl_message:// 消息
			if(Const.USER.IS_LOGIN){
				// Hides the dot at once without changing the stored unread count, so a later
				// updateRedDot call shows it again while that count stays above zero.
				redDotIV.setVisibility(View.GONE);
				intent = new Intent(getActivity(), MessageActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		// Not gated, because this block is visible only while logged in.
		case R.id.ll_user_profile:// 用户信息
			intent = new Intent(getActivity(), UserInfoActivity.class);
			break;
		case R.id.ll_unlogin:// 未登录时进入登录
			intent = new Intent(getActivity(), LoginActivity.class);
			break;
		case R.id.ll_my_fund:// 我的资产
			if(Const.USER.IS_LOGIN){
				intent = new Intent(getActivity(), MyFundActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ll_my_invest:// 我的投资
			if(Const.USER.IS_LOGIN){
				intent = new Intent(getActivity(), MyInvestActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ll_my_apply:// 我的申请
			if(Const.USER.IS_LOGIN){
				intent = new Intent(getActivity(), MyApplyActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ll_p2p_repayment:// P2P待还款
			if(Const.USER.IS_LOGIN){
				intent = new Intent(getActivity(), P2pRepaymentActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		// Settings open whatever the login state.
		case R.id.ll_setting://设置
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		}
		if(intent != null){
			startActivity(intent);
		}
	}
}
