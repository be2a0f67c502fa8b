/*
 * Shows a static result screen: only the layout and a top bar with a 完成 left label and a 申请结果
 * title are set up here.
 */
package com.p2p.jed.ui;

import android.os.Bundle;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;

/**
 * 申请提交结果。左上角“完成”返回RESULT_OK（借款申请页据此清空表单），系统返回键为取消。
 */
public class ApplyResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_result);
		initTopBar("完成", "申请结果");
	}
}
