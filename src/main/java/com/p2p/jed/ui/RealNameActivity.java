/*
 * Shows the user's real-name verification state from values stored in PrefUtils, with no network
 * call. When unverified, the status reads as not verified and the name and ID number views are
 * hidden; otherwise both views are filled from the stored values.
 */
package com.p2p.jed.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;
import com.p2p.jed.util.PrefUtils;

public class RealNameActivity extends BaseActivity {

    private static final String TAG = RealNameActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        initTopBar("","实名认证");

        String realName = PrefUtils.getRealName();
        String idCardCode = PrefUtils.getIdCardCode();
        TextView realNameTV = (TextView) findViewById(R.id.tv_real_name);
        TextView idCardCodeTV = (TextView) findViewById(R.id.tv_id_card_no);
        TextView statusTV = (TextView) findViewById(R.id.tv_status);
        // The stored name and ID are read before this check but are shown only in the verified
        // branch.
        if (!PrefUtils.isRealName()) {//未实名认证
            statusTV.setText("未认证");
            realNameTV.setVisibility(View.GONE);
            idCardCodeTV.setVisibility(View.GONE);
        } else {//已实名认证
            realNameTV.setText(realName);
            idCardCodeTV.setText(idCardCode);
        }
    }
}
