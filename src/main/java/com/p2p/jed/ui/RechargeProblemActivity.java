/*
 * Static screen that shows the recharge-problems layout under a titled top bar with a back label.
 */
package com.p2p.jed.ui;

import android.os.Bundle;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.R;

public class RechargeProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_problem);
        initTopBar("返回","充值遇到的问题");
    }
}
