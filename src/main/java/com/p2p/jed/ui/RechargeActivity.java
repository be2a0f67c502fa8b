/*
 * Collects a recharge amount, an account type and a bank, then starts the payment. The radio group
 * sets the recharge type, and changing it clears any chosen bank; the bank comes back from
 * BankSelectActivity, which is opened with that type, through onActivityResult. updateBtnStatus
 * gates the recharge button and reruns after each change to the amount, bank or agreement box.
 * recharge posts the request and opens WebViewActivity. A "0000" result broadcasts
 * Const.ACTION.RECHARGE locally and closes the screen.
 */
package com.p2p.jed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.jed.Const;
import com.p2p.jed.R;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;
import com.p2p.jed.util.ToolUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends Activity directly rather than BaseActivity, so the top bar is built locally in
 * initTopBar.
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = RechargeActivity.class.getSimpleName();
    private RadioGroup mRadioGroup;
    private LinearLayout selectBankLL;
    private TextView selectBankTitleTV;
    private ImageView bankIconIV;
    private TextView bankNameTV;
    private CheckBox mCheckBox;
    private TextView protocolTV;
    private Button rechargeBtn;
    private LinearLayout promptLL;
    private LinearLayout problemLL;
    private EditText rechargeAmtET;
    private String rechargeAmt;
    /**
     * Starts as the value the personal button sets, so a type exists before any radio change. It
     * is sent both with the recharge and to the bank picker.
     */
    private String rechargeType = "B2CDEBITBANK";
    private String bankCode;
    private String bankName;

    private static final int REQUEST_CODE_SELECT_BANK = 1;
    private static final int REQUEST_CODE_RECHARGE = 2;
    /**
     * Index of the chosen bank as returned by BankSelectActivity, or -1 when there is none. It is
     * passed back with each picker launch and decides what updateSelectBankLL displays.
     */
    private int selectedItem = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initTopBar();
        rechargeAmtET = (EditText) findViewById(R.id.et_recharge_amt);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_recharge_type);
        selectBankLL = (LinearLayout) findViewById(R.id.ll_bank_select);
        selectBankTitleTV = (TextView) findViewById(R.id.tv_select_bank_title);
        bankIconIV = (ImageView) findViewById(R.id.iv_bank_icon);
        bankNameTV = (TextView) findViewById(R.id.tv_bank_name);
        mCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
        protocolTV = (TextView) findViewById(R.id.tv_protocol);
        rechargeBtn = (Button) findViewById(R.id.btn_recharge);
        promptLL = (LinearLayout) findViewById(R.id.ll_warm_prompt);
        problemLL = (LinearLayout) findViewById(R.id.ll_problem);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_personal) {
                    rechargeType = "B2CDEBITBANK";
                } else if (checkedId == R.id.rb_company) {
                    rechargeType = "B2BBANK";
                }
                // A bank picked under the previous type is dropped, so the button disables and the
                // selector shows its title again until a new bank is picked.
                selectedItem = -1;
                bankCode = null;
                bankName = null;
                updateBtnStatus();
                updateSelectBankLL();
            }
        });

        // Only afterTextChanged acts, re-evaluating the button after every edit to the amount.
        rechargeAmtET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateBtnStatus();
            }
        });

        protocolTV.setText(Html.fromHtml("我已阅读并同意<font color='#0d7aff'>《惠民宝服务与收费规则》</font>"));
        protocolTV.setOnClickListener(this);
        selectBankLL.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);
        promptLL.setOnClickListener(this);
        problemLL.setOnClickListener(this);

    }

    /**
     * With a selection, the icon is looked up by name from the lower-cased bank code, so code "XY"
     * gives "bank_icon_xy". This relies on bankCode being set whenever selectedItem is zero or
     * more; the radio listener clears both together, and onActivityResult sets both together.
     */
    private void updateSelectBankLL() {
        if (selectedItem >= 0) {
            selectBankTitleTV.setVisibility(View.GONE);
            bankIconIV.setImageResource(
                    ToolUtils.getDrawableIdByName("bank_icon_" + bankCode.toLowerCase()));
            bankIconIV.setVisibility(View.VISIBLE);
            bankNameTV.setText(bankName);
            bankNameTV.setVisibility(View.VISIBLE);
        } else {
            selectBankTitleTV.setVisibility(View.VISIBLE);
            bankIconIV.setVisibility(View.GONE);
            bankNameTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A checkbox click is delivered after its checked state toggles, so updateBtnStatus
            // sees the new state.
            case R.id.cb_protocol:
                updateBtnStatus();
                break;
            case R.id.tv_protocol: {
                Intent intent = new Intent(this,ProtocolWebViewActivity.class);
                intent.putExtra("title","服务与收费协议");
                intent.putExtra("url","file:///android_asset/protocol_service_and_charge.html");
                startActivity(intent);
                break;
            }
            // The current index and type go to the picker, and its answer returns under
            // REQUEST_CODE_SELECT_BANK.
            case R.id.ll_bank_select: {
                Intent intent = new Intent(this, BankSelectActivity.class);
                intent.putExtra(BankSelectActivity.SELECTED_ITEM, selectedItem);
                intent.putExtra(BankSelectActivity.BANK_TYPE, rechargeType);
                startActivityForResult(intent, REQUEST_CODE_SELECT_BANK);
                break;
            }
            case R.id.btn_recharge:
                recharge();
                break;
            case R.id.ll_warm_prompt:
                startActivity(new Intent(this,RechargePromptActivity.class));
                break;
            case R.id.ll_problem:
                startActivity(new Intent(this,RechargeProblemActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the amount text as typed, with the type, the bank code, a fixed description and the
     * device IP from ToolUtils. Only a success response acts, passing the raw body to
     * WebViewActivity under "resStr"; a failure response produces no message here.
     */
    private void recharge() {
        String rechargeAmt = rechargeAmtET.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("uid", Const.USER.ID);
        params.put("rechargeAmt", rechargeAmt);
        params.put("rechargeType", rechargeType);
        params.put("bankCode", bankCode);
        params.put("rechargeDesc", "充值");
        params.put("ip", ToolUtils.getIp(this));
        VolleyUtils.post(this, Const.URL.RECHARGE, params,
                new VolleyUtils.ProgressListener() {
                    @Override
                    public void process(String resStr) {
                        BaseRes baseRes = new Gson().fromJson(resStr, BaseRes.class);
                        if (baseRes.isSuccess()) {
                            Intent intent = new Intent(RechargeActivity.this,WebViewActivity.class);
                            intent.putExtra("resStr",resStr);
                            startActivityForResult(intent,REQUEST_CODE_RECHARGE);
                        }
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A null intent means the picker returned nothing, and the previous choice stays. A
            // returned intent overwrites the code, the name and the index, and the index becomes
            // -1 when its extra is absent.
            case REQUEST_CODE_SELECT_BANK:
                if (data != null) {
                    bankCode = data.getStringExtra("bankCode");
                    bankName = data.getStringExtra("bankName");
                    selectedItem = data.getIntExtra(BankSelectActivity.SELECTED_ITEM, -1);
                    updateBtnStatus();
                    updateSelectBankLL();
                }
                break;
            // Unlike the bank case, the result code is not checked here; only a present
            // "resultData" JSON string is parsed into a map. "0000" sends Const.ACTION.RECHARGE
            // through LocalBroadcastManager, which reaches only receivers registered in this app
            // process, and then finishes. Any other code shows ret_msg and keeps the screen open.
            case REQUEST_CODE_RECHARGE:
                String resultData = data != null ? data.getStringExtra("resultData") : null;
                if (resultData != null) {
                    Map<String, String> resultMap = new Gson().fromJson(resultData, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (resultMap.get("ret_code").equals("0000")) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Const.ACTION.RECHARGE));
                        finish();
                    } else {
                        Toast.makeText(this, resultMap.get("ret_msg"), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Enables the button only when three conditions all hold: the amount text is non-empty,
     * bankCode is non-empty and the agreement is checked. Emptiness is the only check made on the
     * amount here.
     */
    private void updateBtnStatus() {
        rechargeAmt = rechargeAmtET.getText().toString();
        if (!TextUtils.isEmpty(rechargeAmt) && !TextUtils.isEmpty(bankCode) && mCheckBox.isChecked()) {
            rechargeBtn.setEnabled(true);
        } else {
            rechargeBtn.setEnabled(false);
        }
    }

    /**
     * The back label sets RESULT_OK before finishing, so the caller gets OK even when no recharge
     * was made.
     */
    private void initTopBar() {
        TextView leftTV = (TextView) findViewById(R.id.tv_left);
        TextView centerTV = (TextView) findViewById(R.id.tv_center);
        leftTV.setText("返回");
        centerTV.setText("充值");
        leftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
