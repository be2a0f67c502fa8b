/*
 * Shows one P2P repayment item and lets the user pay it. onCreate reads the project number and
 * repayment id from the launching intent, binds the views and posts a detail request. That
 * request's callback stores the repay flag, the available balance, the project and its pending
 * return, and setData then fills the screen. The repay button posts a repay request, hands a
 * successful raw response to WebViewActivity for a result, and onActivityResult closes the screen
 * only when the returned map carries ret_code "0000".
 */
package com.p2p.jed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.BaseActivity;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.ProjectReturn;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.net.model.RepaymentDetailRes;

import java.util.HashMap;
import java.util.Map;

public class P2pRepaymentDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = P2pRepaymentDetailActivity.class.getSimpleName();
    private TextView projNoTV;
    private TextView borrowAmtTV;
    private TextView borrowerTypeTV;
    private TextView repaymentTypeTV;
    private TextView dueTimeTV;
    private TextView yearRateTV;
    private TextView serviceRateTV;
    private ImageView readyReturnIV;
    private ImageView returnedIV;
    private TextView repaymentAmtTV;
    private TextView availableAmtTV;
    private Button repayBtn;

    /**
     * State from the detail response (project, projectReturn, canRepay, availableAmt) is written
     * only in getRepaymentDetail's success callback and read by setData. projNo and repayId come
     * from intent extras and are sent with the requests.
     */
    private String projNo;
    private Project project;
    private ProjectReturn projectReturn;
    private boolean canRepay;
    private String availableAmt;
    private String repayId;
    /**
     * Links the WebViewActivity launch in repay to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_REPAY = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_repayment_detail);
        initTopBar("返回", "P2P还款");
        // Both extras must be read before getRepaymentDetail runs, because its parameters use
        // them; a missing extra puts null into the request map.
        projNo = getIntent().getStringExtra("projNo");
        repayId = getIntent().getStringExtra("repayId");
        projNoTV = (TextView) findViewById(R.id.tv_proj_no);
        borrowAmtTV = (TextView) findViewById(R.id.tv_borrow_amt);
        borrowerTypeTV = (TextView) findViewById(R.id.tv_borrower_type);
        repaymentTypeTV = (TextView) findViewById(R.id.tv_repayment_type);
        dueTimeTV = (TextView) findViewById(R.id.tv_due_time);
        yearRateTV = (TextView) findViewById(R.id.tv_year_rate);
        serviceRateTV = (TextView) findViewById(R.id.tv_service_rate);
        readyReturnIV = (ImageView) findViewById(R.id.iv_ready_return);
        returnedIV = (ImageView) findViewById(R.id.iv_returned);
        repaymentAmtTV = (TextView) findViewById(R.id.tv_repayment_amt);
        availableAmtTV = (TextView) findViewById(R.id.tv_avaliable_amt);
        repayBtn = (Button) findViewById(R.id.btn_repay);
        repayBtn.setOnClickListener(this);

        getRepaymentDetail();
    }

    /**
     * Posts uid, projNo and repayId, and the listener receives the response body. On success it
     * caches the response fields and calls setData. Otherwise it disables the repay button and
     * shows the server tip, so a failed load leaves no way to repay from this screen.
     */
    private void getRepaymentDetail() {
        Map<String,String> params = new HashMap<>();
        params.put("uid",Const.USER.ID);
        params.put("projNo",projNo);
        params.put("repayId",repayId);
        VolleyUtils.post(this, Const.URL.GET_REPAYMENT_DETAIL, params,
                new VolleyUtils.ProgressListener() {
                    @Override
                    public void process(String resStr) {
                        Log.d(TAG, "resStr = " + resStr);

                        RepaymentDetailRes res = new Gson().fromJson(resStr, RepaymentDetailRes.class);
                        if (res.isSuccess()) {
                            canRepay = res.isCanRepay();
                            availableAmt = res.getAvailableAmt();
                            project = res.getInvestProject();
                            projectReturn = res.getProjectReturn();
                            setData();
                        } else {
                            repayBtn.setEnabled(false);
                            Toast.makeText(JedApp.getContext(), res.getTip(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, null);
    }

    /**
     * Fills the fields from the cached project, adding a month suffix to the due time and a
     * percent sign to the rates; a year rate of 12 shows as "12%". A non-null projectReturn means
     * an amount is still due: the pending icon shows, its amount is displayed, and the button is
     * disabled unless canRepay is true. A null projectReturn means nothing is due: the returned
     * icon shows, the amount reads 0.00 and the button is disabled.
     */
    private void setData() {
        projNoTV.setText(project.getProjectNo());
        borrowAmtTV.setText(project.getTotalAmount());
        borrowerTypeTV.setText(project.getBorrowerType().getDesc());
        repaymentTypeTV.setText(project.getRepaymentType().getDesc());
        dueTimeTV.setText(project.getDueTime() + "个月");
        yearRateTV.setText(project.getYearRate() + "%");
        serviceRateTV.setText(project.getServiceRate() + "%");
        if (projectReturn != null) {
            readyReturnIV.setVisibility(View.VISIBLE);
            returnedIV.setVisibility(View.GONE);
            repaymentAmtTV.setText(projectReturn.getAmount());
            if (!canRepay) {
                repayBtn.setEnabled(false);
            }
        } else {
            readyReturnIV.setVisibility(View.GONE);
            returnedIV.setVisibility(View.VISIBLE);
            repayBtn.setEnabled(false);
            repaymentAmtTV.setText("0.00");
        }
        availableAmtTV.setText(availableAmt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_repay:
                repay();
                break;
            default:
                break;
        }
    }

    /**
     * Sends only uid and repayId. A success response is passed whole to WebViewActivity under
     * "resStr". A failure shows the server tip and leaves the button as it was.
     */
    private void repay() {
        Map<String,String> params = new HashMap<>();
        params.put("uid",Const.USER.ID);
        params.put("repayId",repayId);
        VolleyUtils.post(this, Const.URL.REPAY, params,
                new VolleyUtils.ProgressListener() {
                    @Override
                    public void process(String resStr) {
                        Log.d(TAG, "resStr = " + resStr);

                        BaseRes res = new Gson().fromJson(resStr, BaseRes.class);
                        if (res.isSuccess()) {
                            Intent intent = new Intent(P2pRepaymentDetailActivity.this,WebViewActivity.class);
                            intent.putExtra("resStr",resStr);
                            startActivityForResult(intent,REQUEST_CODE_REPAY);
                        } else {
                            Toast.makeText(P2pRepaymentDetailActivity.this,res.getTip(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the repay request with RESULT_OK and a non-null "resultData" JSON object,
        // whose values are parsed into a string map. ret_code "0000" finishes the screen. Any
        // other code shows ret_msg with a retry prompt and keeps the screen open for another
        // attempt.
        if (requestCode == REQUEST_CODE_REPAY && resultCode == RESULT_OK && data != null
                && data.getStringExtra("resultData") != null) {
            String resultData = data.getStringExtra("resultData");
            Log.d(TAG,"resultData = " + resultData);

            Map<String,String> resultMap = new Gson().fromJson(resultData,new TypeToken<Map<String,String>>(){}.getType());
            String retCode = resultMap.get("ret_code");
            String retMsg = resultMap.get("ret_msg");
            if ("0000".equals(retCode)) {
                finish();
            } else {
                Toast.makeText(this,retMsg + "，请重试",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
